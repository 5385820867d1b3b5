/*
 * Keeps the ASR engine's hot words, grammar and the std_mode and num_mode patterns in step with a
 * cloud service, checking at most once per expiry period. checkCloudData requires an app context
 * and the CTA preference, stores the environment in mEnv and, once the last check has expired,
 * submits getHashData to a thread pool. getHashData makes two asynchronous requests. Their
 * callbacks compare remote hashes with MD5 digests of the local files and fetch the full data for
 * whatever differs. Fetched data goes to the ASR controller first and is then written to the local
 * files that the next comparison reads.
 */
package com.xiaomi.ai.offline.controller;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.ai.offline.core.SpeechController;
import com.xiaomi.ai.offline.data.HotWordInfo;
import com.xiaomi.ai.offline.data.PatternInfo;
import com.xiaomi.ai.offline.log.SLogger;
import com.xiaomi.ai.offline.utils.AuthorizationUtils;
import com.xiaomi.ai.offline.utils.CloudAsrHelper;
import com.xiaomi.ai.offline.utils.DigestUtils;
import com.xiaomi.ai.offline.utils.FileUtils;
import com.xiaomi.ai.offline.utils.GlobalThread;
import com.xiaomi.ai.offline.utils.PreferenceUtil;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

public class CloudController {
    private static final String TAG = "CloudController";

    private static final int CODE_SUCCESS = 200;
    /**
     * 24 hours in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000.
     */
    private static final long EXPIRE_TIME = 1000 * 60 * 60 * 24;
    private static final String CLOUD_LAST_UPDATE = "cloud_last_update_time";

    /**
     * Static, so after getHelper first creates it, every CloudController instance shares one
     * helper.
     */
    private static CloudAsrHelper mHelper;

    /**
     * Set by checkCloudData and read by every later request and callback, including follow-up
     * fetches made from callbacks.
     */
    private int mEnv = 0;

    /**
     * Both requests are sent one after the other and complete independently; neither waits for the
     * other, and a failure only logs.
     */
    private void getHashData() {
        SLogger.i(TAG, "getHashData");

        getHelper().getCloudData(mEnv, HotWordInfo.class, "1", "0",
                AuthorizationUtils.getInstance(SpeechController.getInstance().getContext(),
                        mEnv).getAuthorization(),
                new CloudAsrHelper.ResultCallback<HotWordInfo>() {
            @Override
            public void onSuccess(HotWordInfo info) {
                handleHotWordHash(info);
            }

            @Override
            public void onError(String msg) {
                SLogger.e(TAG, "getHashData: get HotWordInfo failed. " + msg);
            }
        });

        getHelper().getCloudData(mEnv, PatternInfo.class, "1", "0",
                AuthorizationUtils.getInstance(SpeechController.getInstance().getContext(),
                        mEnv).getAuthorization(),
                new CloudAsrHelper.ResultCallback<PatternInfo>() {
            @Override
            public void onSuccess(PatternInfo info) {
                handlePatternHash(info);
            }

            @Override
            public void onError(String msg) {
                SLogger.e(TAG, "getHashData: get PatternInfo failed. " + msg);
            }
        });
    }

    /**
     * Acts only on a non-null response whose status code is 200. A hash missing from the response
     * counts as unchanged, so that set is not fetched.
     */
    private void handlePatternHash(PatternInfo info) {
        Optional<String> stdDataHashOpt = Optional.ofNullable(info)
                .map(PatternInfo::getData)
                .map(PatternInfo.Data::getStd_mode);

        Optional<String> numDataHashOpt = Optional.ofNullable(info)
                .map(PatternInfo::getData)
                .map(PatternInfo.Data::getNum_mode);

        Optional<Integer> codeOpt = Optional.ofNullable(info)
                .map(PatternInfo::getStatus)
                .map(PatternInfo.Status::getCode);

        if (codeOpt.isPresent() && codeOpt.get() == CODE_SUCCESS) {
            AtomicBoolean stdDataChange = new AtomicBoolean(false);
            stdDataHashOpt.ifPresent((stdDataHash) -> {
                String localData = FileUtils.loadLocalData(SpeechController.getInstance().getContext(),
                        "std_mode", ".txt");
                // The remote value is compared with the MD5 of the local file's content, so the
                // file written by the apply methods is what the next check measures against.
                String localStdDataHash = DigestUtils.getMD5(localData);
                SLogger.i(TAG, "handlePatternHash: localStdDataHash=" + localStdDataHash + "; stdDataHash=" + stdDataHash);
                if (!TextUtils.equals(stdDataHash, localStdDataHash)) {
                    stdDataChange.set(true);
                }
            });

            AtomicBoolean numDataChange = new AtomicBoolean(false);
            numDataHashOpt.ifPresent((numDataHash) -> {
                String localData = FileUtils.loadLocalData(SpeechController.getInstance().getContext(),
                        "num_mode", ".txt");
                String localNumDataHash = DigestUtils.getMD5(localData);
                SLogger.i(TAG, "handlePatternHash: localNumDataHash=" + localNumDataHash + "; numDataHash=" + numDataHash);
                if (!TextUtils.equals(numDataHash, localNumDataHash)) {
                    numDataChange.set(true);
                }
            });

            SLogger.i(TAG, "handlePatternHash: stdDataChange=" + stdDataChange.get() + "; numDataChange=" + numDataChange.get());
            // The two flags map to one request: both changed gives "0", only std_mode gives "1",
            // only num_mode gives "2", and neither sends no request. For example, a differing std
            // hash with a matching num hash gives getPatternData("1").
            if (stdDataChange.get() && numDataChange.get()) {
                getPatternData("0");
            } else if (stdDataChange.get()) {
                getPatternData("1");
            } else if (numDataChange.get()) {
                getPatternData("2");
            }
        }
    }

    /**
     * The callback captures cfgType, so updatePatternData reads exactly the fields that were
     * requested.
     */
    private void getPatternData(String cfgType) {
        SLogger.i(TAG, "getPatternData: cfgType=" + cfgType);

        getHelper().getCloudData(mEnv, PatternInfo.class, "2", cfgType,
                AuthorizationUtils.getInstance(SpeechController.getInstance().getContext(),
                        mEnv).getAuthorization(),
                new CloudAsrHelper.ResultCallback<PatternInfo>() {
            @Override
            public void onSuccess(PatternInfo info) {
                updatePatternData(cfgType, info);
            }

            @Override
            public void onError(String msg) {
                SLogger.e(TAG, "getPatternData: get failed. " + msg);
            }
        });
    }

    /**
     * A null response or missing data does nothing. For "0", each non-empty field is applied, and
     * both go through applyStdNumModeData when both are present. "1" and "2" read only their own
     * field, and an empty value is skipped, so the local file keeps its old content.
     */
    private void updatePatternData(String cfgType, PatternInfo info) {
        SLogger.i(TAG, "updatePatternData");
        Optional<PatternInfo.Data> dataOpt = Optional.ofNullable(info)
                .map(PatternInfo::getData);

        if (!dataOpt.isPresent()) {
            return;
        }

        if (TextUtils.equals(cfgType, "0")) {
            String numModeData = dataOpt.get().getNum_mode();
            String stdModeData = dataOpt.get().getStd_mode();
            SLogger.i(TAG, "updatePatternData: numModeData=" + DigestUtils.getMD5(numModeData));
            SLogger.i(TAG, "updatePatternData: stdModeData=" + DigestUtils.getMD5(stdModeData));
            if (!TextUtils.isEmpty(numModeData) && !TextUtils.isEmpty(stdModeData)) {
                applyStdNumModeData(stdModeData, numModeData);
            } else if (!TextUtils.isEmpty(numModeData)) {
                applyNumModeData(numModeData);
            } else if (!TextUtils.isEmpty(stdModeData)) {
                applyStdModeData(stdModeData);
            }
        } else if (TextUtils.equals(cfgType, "2")) {
            String numData = dataOpt.get().getNum_mode();
            SLogger.i(TAG, "getPatternData: numData=" + DigestUtils.getMD5(numData));
            if (!TextUtils.isEmpty(numData)) {
                applyNumModeData(numData);
            }
        } else if (TextUtils.equals(cfgType, "1")) {
            String stdData = dataOpt.get().getStd_mode();
            SLogger.i(TAG, "getPatternData: stdData=" + DigestUtils.getMD5(stdData));
            if (!TextUtils.isEmpty(stdData)) {
                applyStdModeData(stdData);
            }
        }
    }

    /**
     * Both patterns reach the ASR controller in one call, num first and then std, before each is
     * saved to its own file.
     */
    private void applyStdNumModeData(String stdData, String numData) {
        SpeechController.getInstance().getAsrController().updatePattern(numData, stdData);

        FileUtils.saveToLocal("std_mode", ".txt", stdData);
        FileUtils.saveToLocal("num_mode", ".txt", numData);
    }

    /**
     * Passes an empty num argument with the new std pattern and rewrites only std_mode.txt.
     */
    private void applyStdModeData(String stdMode) {
        SpeechController.getInstance().getAsrController().updatePattern("", stdMode);

        FileUtils.saveToLocal("std_mode", ".txt", stdMode);
    }

    /**
     * Passes an empty std argument with the new num pattern and rewrites only num_mode.txt.
     */
    private void applyNumModeData(String numMode) {
        SpeechController.getInstance().getAsrController().updatePattern(numMode, "");

        FileUtils.saveToLocal("num_mode", ".txt", numMode);
    }

    /**
     * Follows the same rules as handlePatternHash, using hot_word.txt and grammar.txt. Status 200
     * is required and missing hashes count as unchanged. The flags select "0" when both differ,
     * "1" for hot word only and "2" for grammar only.
     */
    private void handleHotWordHash(HotWordInfo info) {
        SLogger.i(TAG, "handleHotWordHash");
        Optional<String> hotWordHashOpt = Optional.ofNullable(info)
                .map(HotWordInfo::getData)
                .map(HotWordInfo.Data::getHot_word);

        Optional<String> grammarHashOpt = Optional.ofNullable(info)
                .map(HotWordInfo::getData)
                .map(HotWordInfo.Data::getGrammar);

        Optional<Integer> codeOpt = Optional.ofNullable(info)
                .map(HotWordInfo::getStatus)
                .map(HotWordInfo.Status::getCode);

        if (codeOpt.isPresent() && codeOpt.get() == CODE_SUCCESS) {
            AtomicBoolean hotWordChange = new AtomicBoolean(false);

            hotWordHashOpt.ifPresent((hotWordHash) -> {
                String localData = FileUtils.loadLocalData(SpeechController.getInstance().getContext(),
                        "hot_word", ".txt");
                String localHotWordHash = DigestUtils.getMD5(localData);
                SLogger.i(TAG, "handleHotWordHash: localHotWordHash=" + localHotWordHash + "; hotWordHash=" + hotWordHash);
                if (!TextUtils.equals(hotWordHash, localHotWordHash)) {
                    hotWordChange.set(true);
                }
            });

            AtomicBoolean grammarChange = new AtomicBoolean(false);
            grammarHashOpt.ifPresent((grammarHash) -> {
                String localData = FileUtils.loadLocalData(SpeechController.getInstance().getContext(),
                        "grammar", ".txt");
                String localGrammarHash = DigestUtils.getMD5(localData);
                SLogger.i(TAG, "handleHotWordHash: localGrammarHash=" + localGrammarHash + "; grammarHash=" + grammarHash);
                if (!TextUtils.equals(grammarHash, localGrammarHash)) {
                    grammarChange.set(true);
                }
            });

            SLogger.i(TAG, "handleHotWordHash: hotWordChange=" + hotWordChange.get() + "; grammarChange=" + grammarChange.get());
            if (hotWordChange.get() && grammarChange.get()) {
                getASRWordData("0");
            } else if (hotWordChange.get()) {
                getASRWordData("1");
            } else if (grammarChange.get()) {
                getASRWordData("2");
            }
        }
    }

    private void getASRWordData(String cfgType) {
        SLogger.i(TAG, "getASRWordData: cfgType=" + cfgType);

        getHelper().getCloudData(mEnv, HotWordInfo.class, "2", cfgType,
                AuthorizationUtils.getInstance(SpeechController.getInstance().getContext(),
                        mEnv).getAuthorization(),
                new CloudAsrHelper.ResultCallback<HotWordInfo>() {
            @Override
            public void onSuccess(HotWordInfo info) {
                updateHotWordData(cfgType, info);

            }

            @Override
            public void onError(String msg) {
                SLogger.e(TAG, "getASRWordData: get failed. " + msg);
            }
        });
    }

    /**
     * Same shape as updatePatternData, except that in case "0" the two parts are applied by
     * separate calls, hot word first, each followed by its own file write.
     */
    private void updateHotWordData(String cfgType, HotWordInfo info) {
        SLogger.i(TAG, "updateHotWordData: cfgType=" + cfgType);
        Optional<HotWordInfo.Data> dataOpt = Optional.ofNullable(info)
                .map(HotWordInfo::getData);

        if (!dataOpt.isPresent()) {
            return;
        }

        if (TextUtils.equals(cfgType, "0")) {
            String hotWordData = dataOpt.get().getHot_word();
            String grammarData = dataOpt.get().getGrammar();
            if (!TextUtils.isEmpty(hotWordData) && !TextUtils.isEmpty(grammarData)) {
                applyHotWord(hotWordData);
                applyGrammar(grammarData);
            } else if (!TextUtils.isEmpty(hotWordData)) {
                applyHotWord(hotWordData);
            } else if (!TextUtils.isEmpty(grammarData)) {
                applyGrammar(grammarData);
            }
        } else if (TextUtils.equals(cfgType, "2")) {
            String grammarData = dataOpt.get().getGrammar();
            if (!TextUtils.isEmpty(grammarData)) {
                applyGrammar(grammarData);
            }
        } else if (TextUtils.equals(cfgType, "1")) {
            String hotWordData = dataOpt.get().getHot_word();
            if (!TextUtils.isEmpty(hotWordData)) {
                applyHotWord(hotWordData);
            }
        }
    }

    /**
     * The engine is updated first, then hot_word.txt is rewritten with the same text for the next
     * handleHotWordHash to digest.
     */
    private void applyHotWord(String hotWordData) {
        SpeechController.getInstance().getAsrController().updateHotWord(hotWordData);

        FileUtils.saveToLocal("hot_word", ".txt", hotWordData);
    }

    private void applyGrammar(String grammarData) {
        SpeechController.getInstance().getAsrController().updateGrammar(grammarData);

        FileUtils.saveToLocal("grammar", ".txt", grammarData);
    }

    /**
     * Synchronized on the instance, so a second caller reads the timestamp the first one wrote
     * instead of also submitting a fetch.
     */
    public synchronized void checkCloudData(int env) {
        Context context = SpeechController.getInstance().getContext();
        if (context == null) {
            SLogger.e(TAG, "checkCloudData null context.");
            return;
        }

        // Without CTA agreement nothing is fetched and mEnv keeps its previous value.
        boolean isCta = PreferenceUtil.getCtaState(context);
        if (!isCta) {
            SLogger.e(TAG, "checkCloudData cta not agree.");
            return;
        }

        mEnv = env;

        SLogger.i(TAG, "checkCloudData, env=" + mEnv);

        final long lastTime = PreferenceUtil.readLongValue(context, CLOUD_LAST_UPDATE);
        // Fetches when more than 24 hours have passed or the stored time lies in the future, for
        // example after the clock is set back. With now minus last at 90,000,000 ms (25 hours),
        // the first test passes. At 3,600,000 ms (1 hour), neither passes and the call returns
        // quietly.
        if (System.currentTimeMillis() - lastTime > EXPIRE_TIME || lastTime > System.currentTimeMillis()) {
            GlobalThread.CORE_THREAD_POOL.submit(this::getHashData);
            // The timestamp is written as soon as the task is submitted, not when the fetch
            // succeeds, so a failed fetch still waits a full period before the next try.
            PreferenceUtil.writeLongValue(context, CLOUD_LAST_UPDATE, System.currentTimeMillis());
        }
    }

    /**
     * Creates the shared helper on first use; follow-up fetches started from callbacks also reach
     * it through this method.
     */
    private synchronized CloudAsrHelper getHelper() {
        if (mHelper == null) {
            mHelper = new CloudAsrHelper();
        }

        return mHelper;
    }
}
