package com.xiaomi.xaee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobParameters;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.PersistableBundle;

import com.xiaomi.ai.baselibrary.utils.NetworkConnectListenerUtils;
import com.xiaomi.ai.modelengine.AsrEngineManager;
import com.xiaomi.ai.updatemanager.util.AuthenticationUtils;
import com.xiaomi.xaee.downloadManager.FunctionControlDownloadManager;
import com.xiaomi.xaee.downloadManager.ModelDownloadManager;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * What the device and the servers give the app shell in the start and the tests: a fresh process
 * (the app's singletons dropped), free storage, the network, the folder the model server serves
 * (menus and resource zips) and model folders as an earlier download left them.
 */
public final class ModelHost {
    public static final String MENU = "xiaoai_offline_menu";
    public static final String ASR = "xiaoai_offline_asr_files";
    public static final String NLP = "xiaoai_offline_nlp_files";
    public static final String SWITCH = "xaee_function_switch";
    public static final String NLP_CACHE = "nlp_cache.zip";

    static final String[] ASR_FILES = {"call.txt", "conformer.pb", "libQnnHtpV69Skel.so", "libc++.so.1",
            "libc++abi.so.1", "model_1.bin", "model_10.bin", "model_11.bin", "model_13.bin", "model_14.bin",
            "model_15.bin", "model_18.bin", "model_3.bin", "model_4.bin", "model_5.bin", "model_7.bin",
            "model_8.bin", "model_9.bin", "submodel_1.bin", "submodel_1_2.bin", "submodel_1_3.bin",
            "submodel_1_4.bin", "submodel_1_5.bin"};
    static final String[] NLP_FILES = {"alarm-icsf.cache", "alarm-icsf.pb", "alarm-icsf.yml",
            "arbitrator-l1.cache", "arbitrator-l1.pb", "arbitrator-l1.yml", "control-icsf-singleround.cache",
            "control-icsf-singleround.pb", "control-icsf-singleround.yml", "eos.cache", "eos.pb",
            "mobileApp-icsf.cache", "mobileApp-icsf.pb", "mobileApp-icsf.yml", "phonecall-icsf.cache",
            "phonecall-icsf.pb", "phonecall-icsf.yml", "time-icsf.cache", "time-icsf.pb", "time-icsf.yml"};
    static final String[] TTS_FILES = {"tts.model"};
    static final String[] REJECT_FILES = {"rejection.cache", "rejection.pb"};

    private ModelHost() {
    }

    /**
     * A new process: the app shell's singletons and the network callbacks they registered are
     * dropped, so the next use builds them anew.
     */
    public static void freshProcess(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : new java.util.ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            cm.unregisterNetworkCallback(callback);
        }
        ReflectionHelpers.setStaticField(XiaoaiEdgeEngineNative.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ModelDownloadManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(FunctionControlDownloadManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ModelFileObserver.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AuthenticationUtils.class, "instance", null);
        ReflectionHelpers.setStaticField(NetworkConnectListenerUtils.class, "sInstance", null);
        ReflectionHelpers.setStaticField(AsrEngineManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(com.liulishuo.okdownload.OkDownload.class, "singleton", null);
    }

    /** Runs the main looper until the condition holds; false when the time runs out. */
    public static boolean waitUntil(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return true;
    }

    /**
     * Runs the main looper until the client hears a callback starting with the prefix; every
     * callback heard up to it, in order (the last is the match, or none when the time runs out).
     */
    public static java.util.List<String> awaitHeard(EngineClient client, String prefix, long millis) throws InterruptedException {
        java.util.List<String> heard = new java.util.ArrayList<>();
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            String event = client.heard.poll(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (event != null) {
                heard.add(event);
                if (event.startsWith(prefix)) {
                    return heard;
                }
            }
        }
        return heard;
    }

    /** Starts the app's process again: fresh singletons, then the Application's onCreate. */
    public static void restart(Application app) {
        freshProcess(app);
        app.onCreate();
    }

    /** Free space on the data partition, in MiB. */
    public static void freeSpaceMb(long mib) {
        int blocks = (int) (mib * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), Math.max(blocks, 1), blocks, blocks);
    }

    /** "wifi", "data" or "none". */
    public static void network(Context context, String type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if ("wifi".equals(type)) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                    0, true, NetworkInfo.State.CONNECTED);
        } else if ("data".equals(type)) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                    0, true, NetworkInfo.State.CONNECTED);
        }
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Wi-Fi comes up: every registered network callback hears onAvailable. */
    public static void wifiAvailable(Context context) {
        network(context, "wifi");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
    }

    /** The parameters JobScheduler hands the job service when a job's period has passed. */
    public static JobParameters jobParameters(int jobId, long intervalMillis) {
        PersistableBundle extras = new PersistableBundle();
        extras.putLong("startTime", System.currentTimeMillis() - intervalMillis);
        extras.putLong("intervalMill", intervalMillis);
        return new JobParameters(null, null, jobId, extras, null, null, 0, false, false, false, null, null, null);
    }

    /**
     * The served folder: the model menu (version menuVersion) with two resources, the ASR and the
     * NLP model zips (asrKb KiB of model data in the ASR zip), and the function-switch menu with
     * its NLP cache zip. Resource versions follow the menu version's last digits.
     */
    public static void serverFolder(File folder, int menuVersion, int asrKb) throws IOException {
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        int resourceVersion = menuVersion / 100 % 10000;
        File asr = zip(new File(folder, ASR), ASR_FILES, asrKb * 1024, menuVersion);
        File nlp = zip(new File(folder, NLP), NLP_FILES, 0, menuVersion);
        write(new File(folder, MENU), "{\"head\":{\"version\":" + menuVersion + ",\"enable\":true},\"resources\":["
                + "{\"name\":\"" + ASR + "\",\"version\":" + resourceVersion + ",\"function\":\"asr\",\"size\":" + asr.length() + "},"
                + "{\"name\":\"" + NLP + "\",\"version\":" + resourceVersion + ",\"function\":\"nlp\",\"size\":" + nlp.length() + "}]}");
        zip(new File(folder, NLP_CACHE), new String[]{"nlp_cache.json"}, 0, menuVersion);
        write(new File(folder, SWITCH), "{\"version\":" + resourceVersion + ",\"audioNumber\":3,\"controlSwitch\":true,"
                + "\"rejectionSwitch\":false,\"eosSwitch\":true,\"resources\":[{\"name\":\"" + NLP_CACHE + "\",\"version\":"
                + menuVersion + ",\"function\":\"nlp\",\"size\":" + new File(folder, NLP_CACHE).length() + "}]}");
    }

    /**
     * Model folders as a download leaves them, before the app starts: "complete" (every file the
     * start-up check wants), "incomplete" (one ASR file missing) or "absent" (nothing).
     */
    public static File layoutModels(Context context, String kind, String menuVersion) throws IOException {
        File root = new File(context.getDir("resource_updated", 0), "modelDownloadDirectory");
        if ("absent".equals(kind)) {
            return root;
        }
        android.content.SharedPreferences paths = context.getSharedPreferences("load_path.xml", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = paths.edit();
        String[][] files = {ASR_FILES, TTS_FILES, NLP_FILES, REJECT_FILES};
        String[] types = {"ASR", "TTS", "NLP", "REJECTION"};
        for (int i = 0; i < types.length; i++) {
            File dir = new File(root, types[i].toLowerCase() + "/1");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            for (String name : files[i]) {
                if ("incomplete".equals(kind) && "model_3.bin".equals(name)) {
                    continue;
                }
                write(new File(dir, name), name);
            }
            editor.putString(types[i], dir.getPath());
        }
        editor.commit();
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(MENU + "VersionNew", menuVersion).commit();
        return root;
    }

    private static File zip(File target, String[] names, int bulk, long seed) throws IOException {
        Random random = new Random(seed);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                byte[] content = ("model data of " + name + " " + seed + "\n").getBytes(StandardCharsets.UTF_8);
                out.write(content);
                if ("model_1.bin".equals(name) && bulk > 0) {
                    byte[] noise = new byte[bulk];
                    random.nextBytes(noise);
                    out.write(noise);
                }
                out.closeEntry();
            }
        }
        return target;
    }

    private static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
