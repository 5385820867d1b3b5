package com.xiaomi.xaee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The rules the download jobs rest on: checksums, space, the server, versions, the user's delete, suspend. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest extends EngineFixture {

    /** A file that does not match its announced MD5 fails the download with code 6; nothing is installed. */
    @Test
    public void checksumMismatchFailsWithCode6() throws Exception {
        Files.write(new File(server.folder(), ModelHost.NLP + ".md5").toPath(),
                "00000000000000000000000000000000".getBytes(StandardCharsets.UTF_8));

        client.start();
        List<String> heard = ModelHost.awaitHeard(client, "fail", 30000);

        assertEquals("fail 6", heard.get(heard.size() - 1));
        assertFalse(heard.contains("complete"));
        assertFalse(client.exists());
        assertTrue(app.getSharedPreferences("load_path.xml", 0).getAll().isEmpty());
    }

    /** A model zip that is cut short fails the download, even when a later zip unpacks. */
    @Test
    public void truncatedZipFailsTheDownload() throws Exception {
        File asr = new File(server.folder(), ModelHost.ASR);
        Files.write(asr.toPath(), java.util.Arrays.copyOf(Files.readAllBytes(asr.toPath()), (int) asr.length() / 2));

        client.start();
        List<String> heard = ModelHost.awaitHeard(client, "fail", 30000);

        assertTrue(heard.toString(), heard.contains("loading 3"));
        assertFalse(heard.toString(), heard.contains("complete"));
    }

    /** Less free space than twice the download fails with code 2 before any resource is fetched. */
    @Test
    public void tooLittleSpaceFailsWithCode2() throws Exception {
        ModelHost.freeSpaceMb(0);

        client.start();
        List<String> heard = ModelHost.awaitHeard(client, "fail", 30000);

        assertEquals("fail 2", heard.get(heard.size() - 1));
        assertFalse(server.requests().contains("GET /files/" + ModelHost.ASR));
    }

    /** With the server down, a download fails with code 7, the size is -1 and no update is offered. */
    @Test
    public void serverDownFailsAndQueriesAnswerNothing() throws Exception {
        server.stop();

        client.start();
        List<String> start = ModelHost.awaitHeard(client, "fail", 10000);
        client.checkSize();
        List<String> size = ModelHost.awaitHeard(client, "size", 10000);
        client.checkUpdate();
        List<String> update = ModelHost.awaitHeard(client, "needUpdate", 10000);

        assertEquals("fail 7", start.get(start.size() - 1));
        assertEquals("size -1", size.get(size.size() - 1));
        assertEquals("needUpdate false", update.get(update.size() - 1));
    }

    /**
     * After a download no update is offered; a newer menu on the server offers one, of its
     * resources' size; an older one offers none.
     */
    @Test
    public void updateFollowsTheServersMenuVersion() throws Exception {
        client.start();
        ModelHost.awaitHeard(client, "complete", 30000);
        assertEquals("needUpdate false", query(true));

        ModelHost.serverFolder(server.folder(), 2024070101, 32);
        long newSize = new File(server.folder(), ModelHost.ASR).length() + new File(server.folder(), ModelHost.NLP).length();
        assertEquals("needUpdate true", query(true));
        assertEquals("size " + newSize, query(false));

        ModelHost.serverFolder(server.folder(), 2024010101, 32);
        assertEquals("needUpdate false", query(true));
    }

    /** With the callback removed and set again, a size check still answers with the menu's size. */
    @Test
    public void sizeCheckAnswersAfterTheCallbackIsRemoved() throws Exception {
        assertTrue(client.removeCallback());
        client.setCallback();
        long size = new File(server.folder(), ModelHost.ASR).length() + new File(server.folder(), ModelHost.NLP).length();

        assertEquals("size " + size, query(false));
    }

    /**
     * The user's delete keeps the silent update from fetching the model again; the user's own
     * next download clears the mark.
     */
    @Test
    public void userDeleteStopsSilentUpdateUntilTheUserDownloads() throws Exception {
        client.start();
        ModelHost.awaitHeard(client, "complete", 30000);
        assertTrue(client.delete());
        consentAndDevice();
        int requests = server.requests().size();

        runJob(18893101);
        Thread.sleep(500);
        ModelHost.waitUntil(() -> false, 500);

        assertEquals(requests, server.requests().size());
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), "model_ready", -1));

        client.start();
        ModelHost.awaitHeard(client, "complete", 30000);
        assertFalse(prefs().getBoolean("whether_user_actively_delete_model", true));
    }

    /** Suspend stops the transfer; continue resumes it where it stopped and completes. */
    @Test
    public void suspendThenContinueResumes() throws Exception {
        server.setBytesPerSecond(24 * 1024);
        client.start();
        int before = 0;
        for (long end = System.currentTimeMillis() + 30000; before < 10 && System.currentTimeMillis() < end; ) {
            for (String event : ModelHost.awaitHeard(client, "progress", 1000)) {
                if (event.startsWith("progress ")) {
                    before = Integer.parseInt(event.substring("progress ".length()));
                }
            }
        }

        assertTrue(client.suspend());
        assertFalse(client.suspend());
        List<String> whileSuspended = ModelHost.awaitHeard(client, "complete", 1500);
        assertFalse(whileSuspended.contains("complete"));
        File temp = new File(prefs().getString(ModelHost.MENU + "DirNew", "") + "/../asr/2024061201",
                ModelHost.ASR + ".temp");
        long kept = temp.length();
        assertTrue(kept > 0);

        server.setBytesPerSecond(0);
        assertTrue(client.resume());
        List<String> resumed = ModelHost.awaitHeard(client, "complete", 30000);

        assertEquals("complete", resumed.get(resumed.size() - 1));
        int firstProgress = Integer.parseInt(resumed.get(0).substring("progress ".length()));
        assertTrue("resumed at " + firstProgress + " after " + before, before >= 10 && firstProgress >= before);
        assertTrue(client.exists());
    }

    /**
     * Wi-Fi coming up refreshes the function control when a model exists; within the period
     * (6 h) a second Wi-Fi connection fetches nothing.
     */
    @Test
    public void wifiRefreshesFunctionControlOncePerPeriod() throws Exception {
        client.start();
        ModelHost.awaitHeard(client, "complete", 30000);
        consentAndDevice();
        ShadowSystemProperties.override("persist.sys.sc_allow_conn", "true");

        ModelHost.wifiAvailable(app);
        assertTrue(ModelHost.waitUntil(() -> functionIntervention().contains("nlp"), 10000));
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "edge_switch_enable", -1));
        int requests = server.requests().size();

        ModelHost.wifiAvailable(app);
        ModelHost.waitUntil(() -> false, 1000);
        assertEquals(requests, server.requests().size());
    }

    private String query(boolean update) throws Exception {
        if (update) {
            client.checkUpdate();
        } else {
            client.checkSize();
        }
        List<String> heard = ModelHost.awaitHeard(client, update ? "needUpdate" : "size", 10000);
        return heard.get(heard.size() - 1);
    }
}
