/*
 * Creates the keep-alive service under Robolectric, binds to it and checks the binder's interface
 * descriptor. It then polls for up to eight seconds for the delayed start of the preload service,
 * and checks that start's action, package and device extra.
 */
package com.xiaomi.xaee.alive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XiaoaiEdgeEngineAliveServiceTest {

    /** A bind answers the keep-alive binder, and a few seconds later the preload service is started. */
    @Test
    public void bindStartsThePreloadService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, XiaoaiEdgeEngineAliveService.class);
        IBinder binder = Robolectric.buildService(XiaoaiEdgeEngineAliveService.class, bind).create().get().onBind(bind);
        assertEquals("com.xiaomi.xaee.alive.IXiaoaiEdgeEngineAliveInterface", binder.getInterfaceDescriptor());

        Intent preload = null;
        long end = System.currentTimeMillis() + 8000;
        // If the deadline passes first, preload stays null and assertNotNull fails.
        while (preload == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            // getNextStartedService removes the start it returns, so each poll sees only starts
            // not yet taken.
            preload = shadowOf(app).getNextStartedService();
        }
        assertNotNull(preload);
        assertEquals("xiaomi.intent.action.preload_service", preload.getAction());
        assertEquals(app.getPackageName(), preload.getPackage());
        assertEquals("phone", preload.getStringExtra("device"));
    }
}
