/*
 * Bound service that creates the XiaoaiEdgeEngineNative instance in onCreate and starts an offline
 * speech preload through SpeechController with a new SpeechConfig. It returns that native instance
 * as the binder for every client. Start commands do nothing beyond returning START_NOT_STICKY.
 */
package com.xiaomi.xaee;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

import com.xiaomi.ai.baselibrary.utils.log.SmartLog;
import com.xiaomi.ai.offline.core.SpeechConfig;
import com.xiaomi.ai.offline.core.SpeechController;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Service that loads the native edge engine module and preloads offline speech.
 */
public class XiaoaiEdgeEngineService extends Service {

    private final static String TAG = "AiSmartLog_XiaoaiEdgeEngineService";

    private XiaoaiEdgeEngineNative mEdgeEngineNative;

    /**
     * dump service
     */
    @Override
    public final void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        // A caller lacking the DUMP permission gets a denial line naming its pid and uid.
        if (checkCallingOrSelfPermission(Manifest.permission.DUMP) != PackageManager.PERMISSION_GRANTED) {
            pw.println("Permission Denial: can't dump XiaoaiEdgeEngineService from pid="
                    + Binder.getCallingPid()
                    + ", uid=" + Binder.getCallingUid()
                    + " without permission "
                    + Manifest.permission.DUMP);
        }
    }

    @Override
    public final void onCreate() {
        SmartLog.i(TAG, "XiaoAiEdgeEngineService onCreate");
        mEdgeEngineNative = XiaoaiEdgeEngineNative.getInstance(this);
        SpeechConfig config = new SpeechConfig();
        SpeechController.getInstance().preloadOffline(getApplicationContext(), config);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // onCreate runs before onBind in the Service lifecycle, so this field is already set here.
        return mEdgeEngineNative;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system does not recreate the service after its process is
        // killed unless start intents are pending.
        return Service.START_NOT_STICKY;
    }

    @Override
    public final void onDestroy() {
    }
}
