/*
 * Keep-alive service where each bind schedules, five seconds later, a start request for the
 * preload_service action in this package with a device extra of phone. The bind then returns an
 * empty alive stub as the binder.
 */
package com.xiaomi.xaee.alive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 *  keep-alive service - starts the preload service shortly after being bound
 *
 */
public class XiaoaiEdgeEngineAliveService extends Service {

    public XiaoaiEdgeEngineAliveService() {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Each bind creates its own single-thread scheduler. Calling shutdown right after schedule
        // still lets the delayed task run under the executor's default policy, and the thread ends
        // afterwards.
        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.schedule(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("xiaomi.intent.action.preload_service");
                intent.setPackage(getPackageName());
                intent.putExtra("device","phone");
                startService(intent);
            }
        },5, TimeUnit.SECONDS);
        scheduledExecutorService.shutdown();
        return new IXiaoaiEdgeEngineAliveInterface$Stub() {};
    }
}
