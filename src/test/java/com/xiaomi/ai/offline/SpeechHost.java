package com.xiaomi.ai.offline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.xiaomi.ai.android.core.CapabilityProvider;
import com.xiaomi.ai.android.core.OfflineChannel;
import com.xiaomi.ai.android.capability.Capability;
import com.xiaomi.ai.android.rpcclient.core.TransportClient;
import com.xiaomi.ai.android.rpcserver.server.TransportService;
import com.xiaomi.ai.api.Settings.ClientInfo;
import com.xiaomi.ai.core.AivsConfig;
import com.xiaomi.ai.core.Channel;
import com.xiaomi.ai.core.ChannelListener;
import com.xiaomi.ai.core.InstructionWrapper;
import com.xiaomi.ai.error.AivsError;
import com.xiaomi.ai.modelengine.AsrEngineManager;
import com.xiaomi.ai.modelengine.EosEngineManager;
import com.xiaomi.ai.modelengine.ProcessEnvironment;
import com.xiaomi.ai.modelengine.RejectionEngineManager;
import com.xiaomi.ai.modelengine.TtsEngineManager;
import com.xiaomi.ai.offline.capability.AsrEngine;
import com.xiaomi.ai.offline.capability.EosEngine;
import com.xiaomi.ai.offline.capability.NlpEngine;
import com.xiaomi.ai.offline.capability.NlpInferenceImpl;
import com.xiaomi.ai.offline.capability.RejectionEngine;
import com.xiaomi.ai.offline.capability.TtsEngine;
import com.xiaomi.ai.offline.core.SpeechController;
import com.xiaomi.ai.offline.core.SpeechEngineImpl;
import com.xiaomi.ai.offline.track.SpeechDataTracker;
import com.xiaomi.ai.offline.utils.Debug;
import com.xiaomi.ai.track.TrackData;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Test host for the offline speech engine: what the device and a client app give it. Model files
 * in their plainest form (empty files under the names the engines check), model_ready, no network,
 * the engine service bound to clients, a fresh speech controller per test, and a client that
 * connects through the first commit's OfflineChannel.
 */
public final class SpeechHost {
    static final String[] MODEL_FILES = {
            "conformer.pb", "libQnnHtpV69Skel.so", "tts.model", "rejection.pb", "rejection.cache", "eos.pb", "eos.cache",
            "control-icsf-singleround.pb", "control-icsf-singleround.cache", "mobileApp-icsf.pb", "mobileApp-icsf.cache",
            "time-icsf.pb", "time-icsf.cache", "alarm-icsf.pb", "alarm-icsf.cache", "phonecall-icsf.pb",
            "phonecall-icsf.cache", "arbitrator-l1.pb", "arbitrator-l1.cache"};

    private SpeechHost() {
    }

    /**
     * A device with the model files in place but the missing ones, model_ready as given and no
     * network; a new app process.
     */
    public static Application device(boolean modelReady, String... missing) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("speech.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        File dir = models(app);
        for (String name : missing) {
            new File(dir, name).delete();
        }
        Settings.Global.putInt(app.getContentResolver(), "model_ready", modelReady ? 1 : 0);
        network(app, false);
        newProcess();
        return app;
    }

    /**
     * The model files in their plainest form and the load paths pointing at them, as the model
     * download leaves them, in a fresh process environment.
     */
    public static File models(Application app) throws IOException {
        ProcessEnvironment.install();
        File dir = new File(app.getFilesDir(), "models/all");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        for (String name : MODEL_FILES) {
            new File(dir, name).createNewFile();
        }
        Debug.setModelPath(app, dir.getPath());
        return dir;
    }

    /** What a new app process starts with: none of the speech singletons of an earlier test. */
    private static void newProcess() throws ReflectiveOperationException {
        Object[][] singletons = {
                {SpeechController.class, "sInstance"}, {AsrEngine.class, "sInstance"}, {EosEngine.class, "mEosEngine"},
                {RejectionEngine.class, "sInstance"}, {TtsEngine.class, "sInstance"}, {NlpEngine.class, "sInstance"},
                {NlpInferenceImpl.class, "mInstance"}, {SpeechDataTracker.class, "sInstance"},
                {AsrEngineManager.class, "sInstance"}, {EosEngineManager.class, "sInstance"},
                {RejectionEngineManager.class, "sInstance"}, {TtsEngineManager.class, "sInstance"}};
        for (Object[] singleton : singletons) {
            Field field = ((Class<?>) singleton[0]).getDeclaredField((String) singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        SpeechEngineImpl.mInitialized = false;
    }

    /**
     * Creates the RPC service as Android would and hands its binder to whoever binds it, as a
     * client in another process sees it.
     */
    public static TransportService bindable(Application app) {
        TransportService service = Robolectric.buildService(TransportService.class).create().get();
        ComponentName name = new ComponentName(app, TransportService.class);
        IBinder binder = service.onBind(new Intent().setComponent(name));
        shadowOf(app).setComponentNameAndServiceForBindService(name, new RemoteBinder(binder));
        return service;
    }

    /** Runs a call on a worker while the main looper delivers what Android would deliver. */
    public static <T> T whileLooping(Callable<T> call, long timeoutMs) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            Future<T> future = worker.submit(call);
            long end = System.currentTimeMillis() + timeoutMs;
            while (!future.isDone() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return future.get(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
        } finally {
            worker.shutdownNow();
        }
    }

    /** Gives the device a connected Wi-Fi network (the cloud stays unreachable), or none. */
    public static void network(Application app, boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** A client app speaking the RPC contract through the SDK's TransportClient, and what it hears. */
    public static final class RawClient implements TransportClient.ResultCallback {
        public final TransportClient transport;
        public final CompletableFuture<Boolean> connected = new CompletableFuture<>();
        public final BlockingQueue<Bundle> errors = new LinkedBlockingQueue<>();
        public final BlockingQueue<Bundle> messages = new LinkedBlockingQueue<>();

        public RawClient(Context context, Bundle parameters) {
            transport = new TransportClient(context, context.getPackageName());
            transport.registerCallback(this);
            transport.setBundle(parameters);
        }

        /** Binds and registers; the first of connected or an error. */
        public Object start() throws Exception {
            if (!transport.start()) {
                return "bind failed";
            }
            return whileLooping(() -> {
                long end = System.currentTimeMillis() + 20000;
                while (System.currentTimeMillis() < end) {
                    if (connected.isDone()) {
                        return connected.get();
                    }
                    Bundle error = errors.poll(20, TimeUnit.MILLISECONDS);
                    if (error != null) {
                        return error.getInt("code");
                    }
                }
                return "timeout";
            }, 25000);
        }

        public void send(com.xiaomi.ai.api.common.Event<?> event) throws Exception {
            Bundle bundle = new Bundle();
            bundle.putString("event", event.toJsonString());
            transport.sendMessage(bundle);
        }

        @Override
        public void onConnected() {
            connected.complete(true);
        }

        @Override
        public void onDisconnected() {
        }

        @Override
        public void onError(Bundle bundle) {
            errors.add(bundle);
        }

        @Override
        public void onMessage(Bundle bundle) {
            messages.add(bundle);
        }

        @Override
        public void onBinary(Bundle bundle) {
        }

        @Override
        public Bundle onGetToken(Bundle bundle) {
            return null;
        }

        @Override
        public Bundle onGetResource(Bundle bundle) {
            return null;
        }
    }

    /** A client app: the first commit's OfflineChannel and what it hears. */
    public static final class Client implements ChannelListener, CapabilityProvider {
        public final OfflineChannel channel;
        public final BlockingQueue<InstructionWrapper> instructions = new LinkedBlockingQueue<>();
        public final BlockingQueue<byte[]> binaries = new LinkedBlockingQueue<>();
        public final List<AivsError> errors = new CopyOnWriteArrayList<>();
        public volatile boolean connected;

        public Client(Context context, int capabilityVersion, String engineMode) {
            AivsConfig config = new AivsConfig();
            config.putString("connection.offline_service_package", context.getPackageName());
            config.putInt("capability.version", capabilityVersion);
            config.putInt("connection.offline_connect_timeout", 20);
            if (engineMode != null) {
                config.putString("connection.engine_mode", engineMode);
            }
            ClientInfo info = new ClientInfo();
            info.setDeviceId("device-1");
            channel = new OfflineChannel(context, config, info, 5, this, this);
        }

        public boolean connect() throws Exception {
            return whileLooping(channel::start, 30000);
        }

        @Override
        public <T extends Capability> T getCapability(Class<T> type) {
            return null;
        }

        @Override
        public void onConnected(Channel channel) {
            connected = true;
        }

        /** The channel's error when it told of the disconnect (a later engine disconnect may replace it). */
        public volatile AivsError disconnectError;

        @Override
        public void onDisconnected(Channel channel) {
            disconnectError = channel.getError();
            connected = false;
        }

        @Override
        public void onInstruction(Channel channel, InstructionWrapper instruction) {
            instructions.add(instruction);
        }

        @Override
        public void onBinaryMessage(Channel channel, byte[] data) {
            binaries.add(data);
        }

        @Override
        public void onSetTrackData(Channel channel, TrackData trackData) {
        }

        @Override
        public void onError(Channel channel, AivsError error) {
            errors.add(error);
        }
    }
}
