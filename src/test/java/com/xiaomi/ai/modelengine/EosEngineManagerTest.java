/*
 * Checks end-of-speech decisions through the manager with an empty eos.pb and eos.cache, and
 * through EosProcessor directly for the look-and-talk case. The main test streams one second of
 * tone as numbered 0.1 s packets, asks for a decision on a text, and expects a model score
 * strictly between 0 and 1 whose type follows the 0.8 threshold. The other tests check that init
 * names the missing model path or file, that no audio gives the fixed no-feature score, and that a
 * button intent gives the fixed look-talk score.
 */
package com.xiaomi.ai.modelengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.xiaomi.ai.eos.EosProcessor;
import com.xiaomi.ai.eos.entity.EosRequest;
import com.xiaomi.ai.eos.entity.EosResponse;
import com.xiaomi.ai.eos.entity.EosType;

import java.io.File;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * End of speech through EosEngineManager, EosController, EosProcessor and the "eos" MACE model.
 */
@RunWith(RobolectricTestRunner.class)
public class EosEngineManagerTest {
    private Context context;
    private EosEngineManager manager;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ModelFiles.resetSingleton(EosEngineManager.class);
        manager = EosEngineManager.getInstance(context);
    }

    @After
    public void tearDown() {
        // Runs after every test, including those whose init threw.
        manager.release();
    }

    @Test
    public void decidesEndOfSpeechForASpokenQuery() throws Exception {
        File dir = ModelFiles.modelDir(context, "NLP", "eos.pb", "eos.cache");
        new ModelFilePathProvider(context).setModelFilePath("NLP", dir.getPath());

        assertTrue(manager.init());
        manager.start();
        byte[] speech = ModelFiles.tone(16000);
        // 0.1 s packets, numbered from 1 as the VAD numbers them
        int packets = speech.length / 3200;
        for (int i = 0; i < packets; i++) {
            byte[] packet = new byte[3200];
            System.arraycopy(speech, i * 3200, packet, 0, 3200);
            manager.sendAudioData(packet, i + 1);
        }
        // The packet count, 10, is passed as the last packet number, matching the final number
        // sent.
        EosResponse response = manager.eos("今天天气怎么样", Collections.emptyMap(), packets);
        manager.stop();

        // 1, 2 and 3 are the fixed scores of the look-talk, error and no-feature paths
        float score = response.getEosScore();
        assertTrue("model score " + score, score > 0f && score < 1f);
        // Above 0.8 the answer must be FINISHED, otherwise NOT_FINISHED.
        assertEquals(score > 0.8f ? EosType.FINISHED : EosType.NOT_FINISHED, response.getEosType());
    }

    @Test
    public void initFailsWithoutModel() throws Exception {
        // no "NLP" path stored
        try {
            // Without a stored NLP path, init throws before any file is checked.
            manager.init();
            fail("init without a model path");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("can't find model"));
        }
        // the folder holds eos.pb but no eos.cache
        File dir = ModelFiles.modelDir(context, "NLP", "eos.pb");
        new ModelFilePathProvider(context).setModelFilePath("NLP", dir.getPath());
        try {
            manager.init();
            fail("init without eos.cache");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("eos.cache"));
        }
    }

    @Test
    public void noAudioGivesTheNoFeatureAnswer() throws Exception {
        File dir = ModelFiles.modelDir(context, "NLP", "eos.pb", "eos.cache");
        new ModelFilePathProvider(context).setModelFilePath("NLP", dir.getPath());
        manager.init();
        manager.start();
        // start was called but no packet was sent, so the model has no feature and the fixed score
        // 3 comes back with FINISHED.
        EosResponse response = manager.eos("打开灯", Collections.emptyMap(), 3);
        assertEquals(EosType.FINISHED, response.getEosType());
        assertEquals(3f, response.getEosScore(), 0f);
        assertFalse(response.isLookTalk());
    }

    @Test
    public void aButtonIntentInTheContextEndsSpeechAsLookTalk() {
        // a control with a button intent and no texts, as the client's look-and-talk context sends it
        String context = "{\"items\":[{\"header\":{\"namespace\":\"UIController\",\"name\":"
                + "\"InteractionInfoList\"},\"payload\":{\"pages\":[{\"controls\":[{\"id\":\"s\","
                + "\"button_intent\":\"SETTING\"}]}]}}]}";
        // Called directly with init, predict and release; the button intent in the context is
        // expected to give the look-talk answer and score 1.
        EosProcessor processor = new EosProcessor();
        processor.init();
        EosResponse response = processor.predict(new EosRequest("设置", 3, context), null);
        processor.release();
        assertTrue(response.isLookTalk());
        assertEquals(1f, response.getEosScore(), 0f);
    }
}
