/*
 * Base for the engine tests. Before each test it resets process state, registers the download
 * library's content provider, and writes a served menu of version 2024061201 into a temporary
 * folder. It then serves that folder over HTTP on a free port, points the app at the server with a
 * system property, and binds XiaoaiEdgeEngineService to a client whose callback is already
 * registered. Teardown stops the server, clears the property and resets the process again.
 */
package com.xiaomi.xaee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.xiaomi.xaee.update.JobScheduleService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.server.ModelServer;

/**
 * The app with the model server stand-in serving a menu of two resources, and a client bound to
 * the engine service with its callback set.
 */
public abstract class EngineFixture {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Application app;
    ModelServer server;
    EngineClient client;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ModelHost.freshProcess(app);
        // The provider is registered under the package-prefixed authority before the service is
        // built, so downloads started by the service can find it.
        Robolectric.setupContentProvider(OkDownloadProvider.class, app.getPackageName() + ".com.liulishuo.okdownload");
        File served = folder.newFolder("served");
        ModelHost.serverFolder(served, 2024061201, 64);
        // Port 0 takes any free port; the real address is read back through url().
        server = new ModelServer(served).start(0);
        // Cleared in tearDown so the address does not leak into later tests.
        System.setProperty("xaee.config.server", server.url());
        // 4096 MB is the default free space; tests that need a space failure lower it.
        ModelHost.freeSpaceMb(4096);
        Intent intent = new Intent().setComponent(new ComponentName(app, XiaoaiEdgeEngineService.class));
        // The binder comes from onBind of a created service, the same binder a remote client would
        // receive; events are not echoed because the printer is null.
        IBinder binder = Robolectric.buildService(XiaoaiEdgeEngineService.class, intent).create().get().onBind(intent);
        client = new EngineClient(binder, null);
        // Registered before any test runs, so every engine event from the first call onward is
        // queued.
        client.setCallback();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("xaee.config.server");
        ModelHost.freshProcess(app);
    }

    /** Consent given, 12 GiB of RAM and 8 GiB free, as the scheduled jobs require. */
    void consentAndDevice() {
        Settings.Global.putInt(app.getContentResolver(), "xiaoai_cta_change", 1);
        android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
        // 12L << 30 is 12 GiB; the long literal keeps the shift from overflowing an int.
        memory.totalMem = 12L << 30;
        org.robolectric.Shadows.shadowOf((android.app.ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);
        // Raises free space from the default 4096 MB to 8192 MB.
        ModelHost.freeSpaceMb(8192);
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    java.util.Set<String> functionIntervention() {
        return app.getSharedPreferences("function_intervention", 0).getAll().keySet();
    }

    /** JobScheduler running one of the app's jobs once its period has passed. */
    static void runJob(int jobId) {
        // A new service is built for each call, and its job is started with a 86400000 ms (24 h)
        // period.
        JobScheduleService service = Robolectric.buildService(JobScheduleService.class).create().get();
        service.onStartJob(ModelHost.jobParameters(jobId, 86400000L));
    }
}
