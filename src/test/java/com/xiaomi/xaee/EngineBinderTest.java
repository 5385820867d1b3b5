package com.xiaomi.xaee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/**
 * The engine binder's jobs as a client in another process reaches them, against the model server
 * stand-in: download, queries, delete and the scheduled jobs.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineBinderTest extends EngineFixture {
    /** Start downloads the menu and both resources, unzips them, loads them and reports complete. */
    @Test
    public void startDownloadsAndLoadsTheModel() throws Exception {
        client.start();

        List<String> heard = ModelHost.awaitHeard(client, "complete", 30000);

        assertEquals("complete", heard.get(heard.size() - 1));
        assertTrue(heard.contains("progress 100"));
        assertTrue(heard.contains("loading 2") && heard.contains("loading 5"));
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "model_ready", -1));
        String asrPath = app.getSharedPreferences("load_path.xml", 0).getString("ASR", "");
        assertTrue(new File(asrPath, "conformer.pb").isFile());
        assertEquals("612;612", prefs().getString(ModelHost.ASR + "VersionNew", ""));
        assertEquals("2024061201;2024061201", prefs().getString(ModelHost.MENU + "VersionNew", ""));
        assertTrue(client.exists());
    }

    /** With no model, the size is both resources, an update is needed and no model exists. */
    @Test
    public void queriesBeforeDownload() throws Exception {
        assertFalse(client.exists());

        client.checkSize();
        List<String> size = ModelHost.awaitHeard(client, "size", 10000);
        client.checkUpdate();
        List<String> update = ModelHost.awaitHeard(client, "needUpdate", 10000);

        long expected = new File(server.folder(), ModelHost.ASR).length() + new File(server.folder(), ModelHost.NLP).length();
        assertEquals("size " + expected, size.get(size.size() - 1));
        assertEquals("needUpdate true", update.get(update.size() - 1));
    }

    /** Delete removes the model and the function-control data, and marks the user's choice. */
    @Test
    public void deleteRemovesModelAndFunctionControlData() throws Exception {
        client.start();
        ModelHost.awaitHeard(client, "complete", 30000);
        consentAndDevice();
        runJob(18893102);
        File functionDir = new File(app.getDir("resource_updated", 0), "functionControlDirectory");
        assertTrue(ModelHost.waitUntil(() -> functionIntervention().contains("nlp"), 10000));

        assertTrue(client.delete());

        assertFalse(new File(app.getDir("resource_updated", 0), "modelDownloadDirectory").exists());
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), "model_ready", -1));
        assertTrue(prefs().getBoolean("whether_user_actively_delete_model", false));
        assertTrue(app.getSharedPreferences("load_path.xml", 0).getAll().isEmpty());
        assertTrue(ModelHost.waitUntil(() -> !functionDir.exists() && !functionIntervention().contains("nlp"), 5000));
        assertFalse(client.exists());
    }

    /**
     * The silent-update job downloads the model with no client asking; the function-control
     * job then writes the switches and the NLP cache folder the speech engine reads.
     */
    @Test
    public void scheduledJobsUpdateModelAndFunctionControl() throws Exception {
        client.removeCallback();
        consentAndDevice();

        runJob(18893101);
        assertTrue(ModelHost.waitUntil(
                () -> Settings.Global.getInt(app.getContentResolver(), "model_ready", 0) == 1, 30000));
        runJob(18893102);
        assertTrue(ModelHost.waitUntil(() -> functionIntervention().contains("nlp"), 10000));

        SharedPreferences intervention = app.getSharedPreferences("function_intervention", 0);
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "edge_switch_enable", -1));
        assertEquals("1:0:1", intervention.getString("xiaoai_edge_switch", ""));
        assertEquals(3, intervention.getInt("xiaoai_audio_number", -1));
        assertEquals(2024061201, intervention.getInt("nlp_cache.zipVersion", -1));
        assertTrue(new File(intervention.getString("nlp", ""), ModelHost.NLP_CACHE).isFile());
    }
}
