/*
 * Checks rejection decisions through the manager with an empty rejection.pb and rejection.cache.
 * Each reject call starts the manager, streams one second of tone as ten numbered 3200-byte
 * packets and asks for a decision with a single hypothesis scored 0.9. One manager keeps the
 * previous turn between calls: a second reject in a row adds an exit from the continuous dialog,
 * and the same query again is accepted. Other tests check that init names the missing path or
 * file, and that audio caching keeps working on one cacher after another is released.
 */
package com.xiaomi.ai.modelengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.google.gson.JsonObject;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.helper.entity.RejectType;
import com.xiaomi.ai.helper.entity.RejectionResponse;
import com.xiaomi.ai.helper.utils.AudioCacher;

import java.io.File;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rejection through RejectionEngineManager, RejectionController, RejectionProcessor and the
 * "rejection" MACE model.
 */
@RunWith(RobolectricTestRunner.class)
public class RejectionEngineManagerTest {
    private Context context;
    private RejectionEngineManager manager;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ModelFiles.resetSingleton(RejectionEngineManager.class);
        manager = RejectionEngineManager.getInstance(context);
    }

    @After
    public void tearDown() {
        // Released after every test, including those where init threw.
        manager.release();
    }

    private int sendSpeech() {
        byte[] speech = ModelFiles.tone(16000);
        // 32000 bytes of tone make 10 packets of 3200 bytes, numbered 1 to 10; the count is
        // returned to be used as the last packet number.
        int packets = speech.length / 3200;
        for (int i = 0; i < packets; i++) {
            byte[] packet = new byte[3200];
            System.arraycopy(speech, i * 3200, packet, 0, 3200);
            manager.sendAudioData(packet, i + 1);
        }
        return packets;
    }

    private static List<AbstractMap.SimpleImmutableEntry<String, Float>> nbest(String text) {
        // One n-best hypothesis, the query itself, with score 0.9.
        return Collections.singletonList(new AbstractMap.SimpleImmutableEntry<>(text, 0.9f));
    }

    private RejectionResponse reject(String query) {
        // start is called on every turn, while state from earlier turns stays in the manager until
        // release.
        manager.start();
        int packets = sendSpeech();
        return manager.reject(query, nbest(query), Collections.emptyList(), Collections.emptyList(), packets);
    }

    @Test
    public void rejectsAQueryTheModelScoresHigh() throws Exception {
        File dir = ModelFiles.modelDir(context, "REJECTION", "rejection.pb", "rejection.cache");
        new ModelFilePathProvider(context).setModelFilePath("REJECTION", dir.getPath());
        assertTrue(manager.init());

        RejectionResponse response = reject("打开客厅的灯");
        // The first rejected turn carries a single Dialog.Reject instruction.
        assertEquals(RejectType.REJECT, response.getRejectType());
        assertEquals(1, response.getInstructionList().size());
        assertEquals("Dialog.Reject", response.getInstructionList().get(0).getFullName());
    }

    @Test
    public void usesThePreviousTurn() throws Exception {
        File dir = ModelFiles.modelDir(context, "REJECTION", "rejection.pb", "rejection.cache");
        new ModelFilePathProvider(context).setModelFilePath("REJECTION", dir.getPath());
        manager.init();
        reject("打开客厅的灯");

        // a second reject in a row also ends the continuous dialog
        RejectionResponse second = reject("今天天气怎么样");
        assertEquals(RejectType.REJECT, second.getRejectType());
        assertEquals(Arrays.asList("Dialog.ExitContinuousDialog", "Dialog.Reject"),
                second.getInstructionList().stream().map(Instruction::getFullName).collect(Collectors.toList()));

        // the same query right again is accepted without the model
        RejectionResponse repeat = reject("今天天气怎么样");
        // An accepted turn comes with a null instruction list, not an empty one.
        assertEquals(RejectType.ACCEPT, repeat.getRejectType());
        assertNull(repeat.getInstructionList());
    }

    @Test
    public void anAudioCacherKeepsExtractingWhenAnotherOneIsReleased() {
        AudioCacher ending = new AudioCacher();
        AudioCacher running = new AudioCacher();
        // Releasing the first cacher must not stop the second: caching one 3200-byte packet as
        // packet 1 and asking for the feature from VAD packet 1 to 1 must still return a value.
        ending.release();
        running.cacheAudio(1, Arrays.copyOf(ModelFiles.tone(16000), 3200));
        assertNotNull(running.getFeatureByVadEnd(1, 1, new JsonObject()));
    }

    @Test
    public void initFailsWithoutModel() throws Exception {
        // Without a stored REJECTION path init throws; with rejection.cache alone the message
        // names rejection.pb.
        try {
            manager.init();
            fail("init without a model path");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("can't find model"));
        }
        File dir = ModelFiles.modelDir(context, "REJECTION", "rejection.cache");
        new ModelFilePathProvider(context).setModelFilePath("REJECTION", dir.getPath());
        try {
            manager.init();
            fail("init without rejection.pb");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("rejection.pb"));
        }
    }
}
