/*
 * Prepares the edge engine on each process start. It exits outside the system user, and reconciles
 * the Settings.Global keep-alive flag from a CTA state future and a background Settings read. It
 * routes the RLogger hook to SLogger and initialises OneTrack. It then checks the ASR, TTS, NLP
 * and REJECTION model directories from ModelFilePathProvider against the required file lists, and
 * asks XiaoaiEdgeEngineNative to delete models when a set is incomplete. Last, it points
 * ADSP_LIBRARY_PATH at the ASR directory, checks the stored model version against a minimum, and
 * publishes model_ready.
 */
package com.xiaomi.xaee;

import android.app.Application;
import android.provider.Settings;
import android.system.ErrnoException;
import android.system.Os;
import android.text.TextUtils;

import com.xiaomi.ai.baselibrary.onetrack.OneTrackManager;
import com.xiaomi.ai.baselibrary.utils.FileUtils;
import com.xiaomi.ai.baselibrary.utils.MemoryUtils;
import com.xiaomi.ai.baselibrary.utils.PreferenceUtils;
import com.xiaomi.ai.baselibrary.utils.ThreadUtils;
import com.xiaomi.ai.baselibrary.utils.log.SmartLog;
import com.xiaomi.ai.baselibrary.utils.system.UserHandle;
import com.xiaomi.ai.modelengine.ModelFilePathProvider;
import com.xiaomi.ai.offline.log.SLogger;
import com.xiaomi.ai.rlogger.LoggerHooker;
import com.xiaomi.ai.rlogger.RLogger;
import com.xiaomi.xaee.downloadManager.BaseDownloadManager;
import com.xiaomi.xaee.util.CTAUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

/**
 * The Application class
 */
public class XiaoaiEdgeEngineApplication extends Application {

    private static final String TAG = "AiSmartLog_XiaoaiEdgeEngineApplication";
    /**
     * Set at the start of onCreate, before the CTA future is chained, because the asynchronous
     * keep-alive callback and the model helpers read it.
     */
    private XiaoaiEdgeEngineApplication sContext;
    /**
     * File names that must all be present in the ASR model directory; a single missing name adds
     * to the deficiency total and marks the models incomplete.
     */
    private static final String[] ASR_MODEL = {"call.txt",
                                                "libQnnHtpV69Skel.so",
                                                "libc++.so.1",
                                                "libc++abi.so.1",
                                                "model_1.bin",
                                                "model_10.bin",
                                                "model_11.bin",
                                                "model_13.bin",
                                                "model_14.bin",
                                                "model_15.bin",
                                                "model_18.bin",
                                                "model_3.bin",
                                                "model_4.bin",
                                                "model_5.bin",
                                                "model_7.bin",
                                                "model_8.bin",
                                                "model_9.bin",
                                                "submodel_1.bin",
                                                "submodel_1_2.bin",
                                                "submodel_1_3.bin",
                                                "submodel_1_4.bin",
                                                "submodel_1_5.bin"};

    /**
     * Only one TTS file is required, so the TTS deficiency is always either 0 or 1.
     */
    private static final String[] TTS_MODEL = {"tts.model"};

    /**
     * Entries are matched against plain file names with List.contains, so each must match exactly,
     * extension included.
     */
    private static final String[] NLP_MODEL = {"alarm-icsf.cache",
                                                "alarm-icsf.pb",
                                                "alarm-icsf.yml",
                                                "arbitrator-l1.cache",
                                                "arbitrator-l1.pb",
                                                "arbitrator-l1.yml",
                                                "control-icsf-singleround.cache",
                                                "control-icsf-singleround.pb",
                                                "control-icsf-singleround.yml",
                                                "eos.cache",
                                                "eos.pb",
                                                "mobileApp-icsf.cache",
                                                "mobileApp-icsf.pb",
                                                "mobileApp-icsf.yml",
                                                "phonecall-icsf.cache",
                                                "phonecall-icsf.pb",
                                                "phonecall-icsf.yml",
                                                "time-icsf.cache",
                                                "time-icsf.pb",
                                                "time-icsf.yml"};

    /**
     * These two files alone can make the model set incomplete when either is absent.
     */
    private static final String[] REJECT_MODEL = {"rejection.cache", "rejection.pb"};

    @Override
    public final void onCreate() {
        // Any user other than the system user ends the process before super.onCreate, so nothing
        // below runs there.
        if (!UserHandle.isSystemUser()) {
            RLogger.i(TAG, "second space exit!");
            System.exit(0);
            return;
        }

        // The start time feeds both the OneTrack init cost log and the total onCreate cost log.
        long start = System.currentTimeMillis();
        super.onCreate();

        sContext = this;

        // The lambda runs only after both the CTA future and the Settings read on the ThreadUtils
        // executor complete. onCreate does not wait for it, so the flag update may land after
        // onCreate returns.
        CTAUtils.getLittleLoveSchoolmateCTAState(this)
                .thenAcceptBoth(CompletableFuture.supplyAsync(
                                () -> Settings.Global.getInt(sContext.getContentResolver(), "XIAOAI_EDGE_ENABLE", 0) == 1,
                                ThreadUtils.getInstance().getExecutors()),
                        (ctaState, keepAlive) -> {
                            boolean runningMemoryComparison = MemoryUtils.runningMemoryComparison(sContext, 10);
                            SmartLog.i(TAG, "xiaoai CTA state : " + ctaState +
                                    " keep-alive enable : " + keepAlive + " runTotalMemory : " +
                                    runningMemoryComparison);
                            // The flag is turned on only when it is off, CTA is true and the
                            // memory check is true. It is turned off only when it is on and CTA is
                            // false. Any other combination, such as keepAlive and ctaState both
                            // true, leaves the setting unchanged.
                            if (!keepAlive && ctaState && runningMemoryComparison) {
                                Settings.Global.putInt(sContext.getContentResolver(),
                                        "XIAOAI_EDGE_ENABLE", 1);
                                SmartLog.i(TAG, "keep-alive update enable");
                            } else if (keepAlive && !ctaState) {
                                Settings.Global.putInt(sContext.getContentResolver(),
                                        "XIAOAI_EDGE_ENABLE", 0);
                                SmartLog.i(TAG, "keep-alive update disEnable");
                            }
                        });

        // Each level handed to this hook (debug, error, info, warning) is forwarded to the
        // same-named SLogger method.
        RLogger.setLogHooker(new LoggerHooker() {
            @Override
            public void d(String tag, String message) {
                SLogger.d(tag, message);
            }

            @Override
            public void e(String tag, String message) {
                SLogger.e(tag, message);
            }

            @Override
            public void i(String tag, String message) {
                SLogger.i(tag, message);
            }

            @Override
            public void w(String tag, String message) {
                SLogger.w(tag, message);
            }
        });

        // Initialised with the application context before getInstance. Debug mode follows
        // SmartLog's debug flag, while network access is enabled unconditionally.
        OneTrackManager.init(getApplicationContext());
        OneTrackManager.getInstance();
        if (SmartLog.isDebug()) {
            OneTrackManager.setDebugModeEnabled(true);
        }
        OneTrackManager.setNetworkAccessEnabled(true);
        RLogger.i(TAG, "one track init cost: " + (System.currentTimeMillis() - start));

        SmartLog.i(TAG, "checkModelIntegrity");
        ModelFilePathProvider modelFilePathProvider = new ModelFilePathProvider(sContext);
        String asrModelPath = modelFilePathProvider.getModelFilePath("ASR");
        String ttsModelPath = modelFilePathProvider.getModelFilePath("TTS");
        String nlpModelPath = modelFilePathProvider.getModelFilePath("NLP");
        String rejectionModelPath = modelFilePathProvider.getModelFilePath("REJECTION");
        // Each path counts as empty when null or zero length. The four results choose one of three
        // branches: all present, all empty, or mixed.
        boolean asrPathIsEmpty = TextUtils.isEmpty(asrModelPath);
        boolean ttsPathIsEmpty = TextUtils.isEmpty(ttsModelPath);
        boolean nlpPathIsEmpty = TextUtils.isEmpty(nlpModelPath);
        boolean rejectPathIsEmpty = TextUtils.isEmpty(rejectionModelPath);
        boolean modelPathHasEmpty = asrPathIsEmpty || ttsPathIsEmpty || nlpPathIsEmpty ||
                rejectPathIsEmpty;
        // Both flags start false, so the mixed branch falls through to deletion below.
        boolean modelIntegrity = false;
        boolean modelPathAllEmpty = false;

        if (!modelPathHasEmpty) {
            SmartLog.i(TAG, "checkModelIntegrity model path not null !");
            // Files are reduced to names so they can be compared with the constant lists.
            List<String> asrFileNames =
                    FileUtils.listFiles(asrModelPath).stream().map(File::getName).collect(Collectors.toList());
            List<String> ttsFileNames =
                    FileUtils.listFiles(ttsModelPath).stream().map(File::getName).collect(Collectors.toList());
            List<String> nlpFileNames =
                    FileUtils.listFiles(nlpModelPath).stream().map(File::getName).collect(Collectors.toList());
            List<String> rejectFileNames =
                    FileUtils.listFiles(rejectionModelPath).stream().map(File::getName).collect(Collectors.toList());

            // Each count is how many required names are missing. If model_3.bin and eos.pb are
            // absent, asr is 1, nlp is 1, and the sum of 2 marks the set incomplete. Extra files
            // in a directory do not change the result.
            long asrDeficiencyModelSize = Arrays.stream(ASR_MODEL).filter(e -> !asrFileNames.contains(e)).count();
            long ttsDeficiencyModelSize = Arrays.stream(TTS_MODEL).filter(e -> !ttsFileNames.contains(e)).count();
            long nlpDeficiencyModelSize = Arrays.stream(NLP_MODEL).filter(e -> !nlpFileNames.contains(e)).count();
            long rejectDeficiencyModelSize = Arrays.stream(REJECT_MODEL).filter(e -> !rejectFileNames.contains(e)).count();

            if (asrDeficiencyModelSize + ttsDeficiencyModelSize
                    + nlpDeficiencyModelSize + rejectDeficiencyModelSize != 0) {
                SmartLog.i(TAG,
                        "checkModelIntegrity asrDeficiencyModelSize : " + asrDeficiencyModelSize
                                + "  ttsDeficiencyModelSize : " + ttsDeficiencyModelSize
                                + "  nlpDeficiencyModelSize : " + nlpDeficiencyModelSize
                                + "  rejectDeficiencyModelSize : " + rejectDeficiencyModelSize);
            } else {
                modelIntegrity = true;
            }
        } else if (asrPathIsEmpty && ttsPathIsEmpty && nlpPathIsEmpty && rejectPathIsEmpty) {
            SmartLog.i(TAG, "checkModelIntegrity The model path all null value !");
            modelPathAllEmpty = true;
        } else {
            SmartLog.i(TAG, "checkModelIntegrity The model path has a null value ! asrPathIsEmpty : "
                    + asrPathIsEmpty + " ttsPathIsEmpty : " + ttsPathIsEmpty
                    + " nlpPathIsEmpty : " + nlpPathIsEmpty + " rejectPathIsEmpty : " + rejectPathIsEmpty);
        }
        SmartLog.i(TAG, "checkModelIntegrity modelIntegrity : " + modelIntegrity + " modelPathAllEmpty : " + modelPathAllEmpty);

        // Deletion runs for missing files or a partial set of paths. It is skipped when every
        // required file is found or when no paths exist at all.
        if (!modelIntegrity && !modelPathAllEmpty) {
            SmartLog.i(TAG, "checkModelIntegrity model Incomplete , delete model!");
            XiaoaiEdgeEngineNative.getInstance(sContext).deleteMismatchingModel();
        }
        SmartLog.i(TAG, "checkModelIntegrity over !");

        // The ASR path is looked up again after any deletion above. If setting the variable fails,
        // the error is only printed and start-up continues.
        try {
            Os.setenv("ADSP_LIBRARY_PATH", new ModelFilePathProvider(sContext).getModelFilePath("ASR"), true);
        } catch (ErrnoException e) {
            e.printStackTrace();
        }

        RLogger.i(TAG, "checkModelCompatibility");
        // The New key's stored value is tried first, defaulting to -1 when absent; the Old key is
        // read only when the New value returns false.
        final String newModeVersionKey = BaseDownloadManager.getStorageVersionKey("xiaoai_offline_menu",
                "New");
        final String newVersionInfo = PreferenceUtils.getStringValue(sContext,
                newModeVersionKey, "-1");
        // The default -1 has no semicolon, so a missing New entry returns false and leads to the
        // Old value.
        boolean compatibility = checkModelCompatibility(newVersionInfo);
        if (!compatibility) {
            final String oldModeVersionKey = BaseDownloadManager.getStorageVersionKey("xiaoai_offline_menu",
                    "Old");
            final String oldVersionInfo = PreferenceUtils.getStringValue(sContext,
                    oldModeVersionKey, "-1");
            checkModelCompatibility(oldVersionInfo);
        }

        // model_ready is rewritten on every start as 1 or 0 from the download manager's existence
        // check, which runs after any deletions above.
        if (XiaoaiEdgeEngineNative.getInstance(sContext).isModelIsExist()) {
            RLogger.i(TAG, "model exist");
            Settings.Global.putInt(sContext.getContentResolver(), "model_ready", 1);
        } else {
            Settings.Global.putInt(sContext.getContentResolver(), "model_ready", 0);
        }

        RLogger.i(TAG, "onCreate cost: " + (System.currentTimeMillis() - start));
    }
    /**
     * Expects a trimmed value that splits on semicolons into exactly two parts. For example, a;5
     * parses to 5, which is below the minimum, so the models are deleted and true is returned. a;b
     * throws NumberFormatException and returns false, a;1;2 has three parts and returns false, and
     * a; splits to one part and returns false.
     */
    private boolean checkModelCompatibility(String modelVersion) {
        if (modelVersion.contains(";")) {
            String[] split = modelVersion.trim().split(";");
            if (split.length == 2) {
                try {
                    String version = split[1];
                    long modelVersionCode = Long.parseLong(version);
                    RLogger.i(TAG, "local model: " + modelVersionCode + ", min supported: " + 2023010601L);
                    // Codes below the minimum trigger deletion. Both outcomes return true, so the
                    // caller skips the Old entry.
                    if (modelVersionCode < 2023010601L) {
                        XiaoaiEdgeEngineNative instance = XiaoaiEdgeEngineNative.getInstance(sContext);
                        RLogger.i(TAG, "delete old model files: local model");
                        instance.deleteMismatchingModel();
                        return true;
                    }
                    return true;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    SmartLog.e(TAG, "number format exception! split[0] : " + split[0]);
                }
            }
        }
        return false;
    }
}
