package com.xiaomi.xaee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The app's start: Application.onCreate with model folders as an earlier download left
 * them, then the rules it rests on: the integrity check, the model version gate and the
 * consent/keep-alive reconcile.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ModelHost.freshProcess(app);
    }

    @After
    public void tearDown() {
        ModelHost.freshProcess(app);
    }

    /** A model folder with a file missing is deleted at start, and the model is not ready. */
    @Test
    public void startDeletesAnIncompleteModel() throws Exception {
        File models = ModelHost.layoutModels(app, "incomplete", "2024061201;2024061201");

        ModelHost.restart(app);

        assertFalse(models.exists());
        assertEquals(0, global("model_ready"));
        assertTrue(app.getSharedPreferences("load_path.xml", 0).getAll().isEmpty());
        assertFalse(prefs().getBoolean("whether_user_actively_delete_model", false));
    }

    /** Integrity: a complete model stays and is ready; no load paths at all leave the folder alone. */
    @Test
    public void integrityCheckKeepsCompleteAndPathlessModels() throws Exception {
        File models = ModelHost.layoutModels(app, "complete", "2024061201;2024061201");
        ModelHost.restart(app);
        assertTrue(new File(models, "asr/1/model_3.bin").isFile());
        assertEquals(1, global("model_ready"));

        app.getSharedPreferences("load_path.xml", 0).edit().clear().commit();
        ModelHost.restart(app);
        assertTrue(models.exists());
    }

    /** Integrity: some load paths empty and others set counts as incomplete. */
    @Test
    public void integrityCheckDeletesWhenSomePathsAreEmpty() throws Exception {
        File models = ModelHost.layoutModels(app, "complete", "2024061201;2024061201");
        app.getSharedPreferences("load_path.xml", 0).edit().putString("TTS", "").commit();

        ModelHost.restart(app);

        assertFalse(models.exists());
        assertEquals(0, global("model_ready"));
    }

    /**
     * Version gate: a menu older than 2023010601 ("a;N") is deleted, that version itself is kept,
     * and when the new record does not parse the old one decides.
     */
    @Test
    public void versionGateDeletesModelsBelowTheMinimum() throws Exception {
        File models = ModelHost.layoutModels(app, "complete", "2022120101;2022120101");
        ModelHost.restart(app);
        assertFalse(models.exists());
        assertEquals(0, global("model_ready"));

        models = ModelHost.layoutModels(app, "complete", "a;2023010601");
        ModelHost.restart(app);
        assertTrue(models.exists());
        assertEquals(1, global("model_ready"));

        prefs().edit().putString(ModelHost.MENU + "VersionNew", "2023010601")
                .putString(ModelHost.MENU + "VersionOld", "a;2022010101").commit();
        ModelHost.restart(app);
        assertFalse(models.exists());
    }

    /**
     * Consent and keep-alive: consent with enough RAM turns keep-alive on, consent with too little
     * RAM leaves it off, and no consent turns it off.
     */
    @Test
    public void startReconcilesKeepAliveWithConsentAndRam() throws Exception {
        ram(12);
        Settings.Global.putInt(app.getContentResolver(), "xiaoai_cta_change", 1);
        Settings.Global.putInt(app.getContentResolver(), "XIAOAI_EDGE_ENABLE", 0);
        ModelHost.restart(app);
        assertTrue(ModelHost.waitUntil(() -> global("XIAOAI_EDGE_ENABLE") == 1, 5000));

        Settings.Global.putInt(app.getContentResolver(), "xiaoai_cta_change", 0);
        ModelHost.restart(app);
        assertTrue(ModelHost.waitUntil(() -> global("XIAOAI_EDGE_ENABLE") == 0, 5000));

        ram(6);
        Settings.Global.putInt(app.getContentResolver(), "xiaoai_cta_change", 1);
        ModelHost.restart(app);
        assertTrue(ModelHost.waitUntil(() -> app.getSharedPreferences("function_intervention", 0)
                .getBoolean("xiaoai_cta_state", false), 5000));
        Thread.sleep(300);
        assertEquals(0, global("XIAOAI_EDGE_ENABLE"));
    }

    private android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private int global(String name) {
        return Settings.Global.getInt(app.getContentResolver(), name, -1);
    }

    private void ram(int gib) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = gib * 1024L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }
}
