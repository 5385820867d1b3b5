/*
 * Sends boot-completed and consent-change broadcasts to the app's own package under Robolectric,
 * after setting total RAM, global settings, preferences, a pending update job or a model folder,
 * then checks the keep-alive flag, model_ready, preferences and pending jobs. The resulting writes
 * can appear after the broadcast returns, so checks wait in waitFor, which polls for up to five
 * seconds. setUp resets the process state before each test. One test swaps in a security manager
 * that records System.exit calls, so the process ending can be observed without stopping the test
 * JVM.
 */
package com.xiaomi.xaee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.xiaomi.xaee.update.JobScheduleService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class XiaoaiEdgeEngineReceiverTest {
    /**
     * Tests write the global setting xiaoai_cta_change before sending this action, so the
     * broadcast carries no extras of its own.
     */
    private static final String CONSENT_CHANGE = "miui.intent.action.xiaoai_cta_change";
    private Application app;
    private JobScheduler scheduler;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the app's singletons of an earlier test hold that test's context
        ModelHost.freshProcess(app);
        scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /** At boot with consent given and enough RAM, keep-alive is switched back on. */
    @Test
    public void bootWithConsentEnablesKeepAlive() throws Exception {
        // 12 GiB enables keep-alive here, while the low-RAM tests use 6 and 4 GiB.
        ram(12);
        putGlobal("xiaoai_cta_change", 1);
        putGlobal("XIAOAI_EDGE_ENABLE", 0);

        broadcast(Intent.ACTION_BOOT_COMPLETED);

        waitFor(() -> global("XIAOAI_EDGE_ENABLE") == 1);
        assertTrue(app.getSharedPreferences("function_intervention", 0).getBoolean("xiaoai_cta_state", false));
    }

    /** With consent given but too little RAM, boot leaves keep-alive off. */
    @Test
    public void bootWithConsentAndLittleRamLeavesKeepAliveOff() throws Exception {
        ram(6);
        putGlobal("xiaoai_cta_change", 1);
        putGlobal("XIAOAI_EDGE_ENABLE", 0);

        broadcast(Intent.ACTION_BOOT_COMPLETED);

        // The preference key is written whether or not keep-alive changes, so its presence shows
        // that the boot handling has run; the sleep then gives a late write to XIAOAI_EDGE_ENABLE
        // time to appear before the test asserts that it stayed 0.
        waitFor(() -> app.getSharedPreferences("function_intervention", 0).contains("xiaoai_cta_state"));
        Thread.sleep(300);
        assertEquals(0, global("XIAOAI_EDGE_ENABLE"));
    }

    /**
     * Consent refused at boot: keep-alive off and the update jobs cancelled; with a model on disk
     * the model is marked not ready, without one the process ends.
     */
    @Test
    public void bootWithConsentRefused() throws Exception {
        // The recording security manager is installed before the broadcasts and removed in
        // finally, so later tests run without it.
        List<Integer> exits = watchExit();
        try {
            ram(12);
            putGlobal("xiaoai_cta_change", 0);
            putGlobal("XIAOAI_EDGE_ENABLE", 1);
            putGlobal("model_ready", 1);
            scheduleUpdateJob();
            // While this model folder exists, refused consent only marks the model not ready, so
            // no exit is expected yet.
            File model = installModel("xiaoai_offline_menu;2023010601");

            broadcast(Intent.ACTION_BOOT_COMPLETED);

            waitFor(() -> global("model_ready") == 0);
            assertEquals(0, global("XIAOAI_EDGE_ENABLE"));
            assertTrue(scheduler.getAllPendingJobs().isEmpty());
            assertTrue(exits.isEmpty());

            // The asr file must go first, because File.delete fails on a folder that is not empty;
            // the second boot then takes the no-model path.
            assertTrue(new File(model, "asr").delete() && model.delete());
            broadcast(Intent.ACTION_BOOT_COMPLETED);

            waitFor(() -> !exits.isEmpty());
            assertEquals(Integer.valueOf(0), exits.get(0));
        } finally {
            System.setSecurityManager(null);
        }
    }

    /** Consent granted turns keep-alive on and clears the user-deleted mark; revoked turns all off. */
    @Test
    public void consentGrantedThenRevoked() throws Exception {
        ram(12);
        putGlobal("XIAOAI_EDGE_ENABLE", 0);
        putGlobal("model_ready", 1);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("whether_user_actively_delete_model", true).commit();

        putGlobal("xiaoai_cta_change", 1);
        broadcast(CONSENT_CHANGE);
        waitFor(() -> global("XIAOAI_EDGE_ENABLE") == 1);
        // The default of true means a missing key does not count as cleared, so this passes only
        // once false is actually stored.
        waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean("whether_user_actively_delete_model", true));

        // The job is scheduled again after the grant, so the revoke's cancellation of it can be
        // seen.
        scheduleUpdateJob();
        putGlobal("xiaoai_cta_change", 0);
        broadcast(CONSENT_CHANGE);
        waitFor(() -> global("model_ready") == 0);
        assertEquals(0, global("XIAOAI_EDGE_ENABLE"));
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }

    /** Consent granted on a device with too little RAM keeps keep-alive off. */
    @Test
    public void consentGrantedWithLittleRamKeepsKeepAliveOff() throws Exception {
        ram(4);
        putGlobal("XIAOAI_EDGE_ENABLE", 0);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("whether_user_actively_delete_model", true).commit();

        putGlobal("xiaoai_cta_change", 1);
        broadcast(CONSENT_CHANGE);

        waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean("whether_user_actively_delete_model", true));
        assertEquals(0, global("XIAOAI_EDGE_ENABLE"));
        assertFalse(JobScheduleService.whetherExistJobSchedulerService(app));
    }

    private void scheduleUpdateJob() {
        // The charging constraint is needed because JobInfo.Builder.build rejects a one-off job
        // that has no constraints.
        scheduler.schedule(new JobInfo.Builder(18893101, new ComponentName(app, JobScheduleService.class))
                .setRequiresCharging(true).build());
        assertTrue(JobScheduleService.whetherExistJobSchedulerService(app));
    }

    /** A downloaded model as the download manager leaves it: its folder and its menu version. */
    private File installModel(String menuVersion) throws Exception {
        File model = new File(app.getDir("resource_updated", 0), "modelDownloadDirectory");
        // mkdirs returns false when the folder already exists, so this also fails if a model
        // folder is left over.
        assertTrue(model.mkdirs() && new File(model, "asr").createNewFile());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("xiaoai_offline_menuVersionNew", menuVersion).commit();
        return model;
    }

    private void ram(int gib) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // The 1024L keeps the product a long: 12 GiB is 12,884,901,888 bytes, which would overflow
        // an int.
        info.totalMem = gib * 1024L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        // Idling the main looper delivers the broadcast before this returns; anything written
        // later is caught by waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void putGlobal(String name, int value) {
        Settings.Global.putInt(app.getContentResolver(), name, value);
    }

    private int global(String name) {
        // The default of -1 tells an unset setting apart from one set to 0.
        return Settings.Global.getInt(app.getContentResolver(), name, -1);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            // The condition is checked every 20 ms, and the test fails with "timed out" once the
            // five-second deadline has passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The receiver ends the process in one path; the test records the exit instead. */
    @SuppressWarnings("removal")
    private static List<Integer> watchExit() {
        List<Integer> exits = new ArrayList<>();
        // The empty checkPermission allows every other check, including the later
        // setSecurityManager(null) that removes this manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The list is locked because exit may be called from a thread other than the
                // test's.
                synchronized (exits) {
                    exits.add(status);
                }
                // Throwing stops the exit, so the test JVM keeps running, and the exception
                // surfaces in the caller of exit instead.
                throw new SecurityException("exit(" + status + ")");
            }
        });
        return exits;
    }
}
