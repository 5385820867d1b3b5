/*
 * Drives offline speech recognition through the manager's init, start, postData, stop and release
 * calls, using model folders of empty files and checking the results the listener collects. The
 * main path first synthesises a sentence with the TTS engine, then feeds that PCM back in
 * 1280-byte chunks and expects the final result to equal the sentence. Other tests check the
 * refusals for missing files and for calls out of order, and that a manager with compiled contact
 * grammar starts again after release. Each test gets a fresh manager singleton, and each model
 * folder comes with a fresh, empty process environment.
 */
package com.xiaomi.ai.modelengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.xiaomi.ai.local.tts.Request;
import com.xiaomi.ai.local.tts.ResultCode;
import com.xiaomi.offline.asrlib.AsrResultListener;
import com.xiaomi.offline.asrlib.ResultInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Recognition through AsrEngineManager, AsrEngineController and the native ASR, fed with the
 * speech that the TTS engine makes.
 */
@RunWith(RobolectricTestRunner.class)
public class AsrEngineManagerTest {
    private Context context;
    private AsrEngineManager manager;
    /**
     * The listener fills these side by side, so entry i of results and entry i of dialogIds come
     * from the same callback.
     */
    private final List<ResultInfo> results = new ArrayList<>();
    private final List<String> dialogIds = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Clears the static sInstance so that getInstance builds a new manager and no state leaks
        // in from an earlier test.
        ModelFiles.resetSingleton(AsrEngineManager.class);
        manager = AsrEngineManager.getInstance(context);
        manager.setAsrResultListener(new AsrResultListener() {
            @Override
            public void onAsrResult(ResultInfo resultInfo, String dialogId) {
                results.add(resultInfo);
                dialogIds.add(dialogId);
            }

            @Override
            public void onAsrError(int errCode, String errMsg) {
                fail("asr error " + errCode + ": " + errMsg);
            }
        });
    }

    /** An ASR model folder, in a fresh process environment (the controller points ADSP_LIBRARY_PATH at it). */
    private File asrModel(String... files) throws Exception {
        File dir = ModelFiles.modelDir(context, "ASR", files);
        new ModelFilePathProvider(context).setModelFilePath("ASR", dir.getPath());
        // install drops any variables set by earlier calls, so each folder starts with no
        // ADSP_LIBRARY_PATH set.
        ProcessEnvironment.install();
        return dir;
    }

    private byte[] speak(String text) throws Exception {
        File dir = ModelFiles.modelDir(context, "TTS", "tts.model");
        new ModelFilePathProvider(context).setModelFilePath("TTS", dir.getPath());
        // The TTS engine is built fresh, initialised within 5 s, used for one request and released
        // before returning, so only its PCM outlives the call.
        ModelFiles.resetSingleton(TtsEngineManager.class);
        TtsEngineManager tts = TtsEngineManager.getInstance(context);
        assertTrue(TtsEngineManagerTest.init(tts));
        TtsEngineManagerTest.Collector collector = new TtsEngineManagerTest.Collector();
        tts.synthesize(new Request(text, collector));
        // The result code arrives through the collector's onError, and OK there marks the end of
        // the synthesised audio.
        assertEquals(ResultCode.OK.getCode(), (int) collector.code.get(5, TimeUnit.SECONDS));
        CompletableFuture<Boolean> released = new CompletableFuture<>();
        tts.release(TtsEngineManagerTest.callBack(released));
        released.get(5, TimeUnit.SECONDS);
        return collector.pcm.toByteArray();
    }

    @Test
    public void recognizesWhatTheTtsEngineSpoke() throws Exception {
        String sentence = "打开客厅的灯";
        byte[] speech = speak(sentence);
        asrModel("model_1.bin", "libQnnHtpV69Skel.so");

        assertTrue(manager.init());
        manager.start("dialog-1");
        // Posts the speech in 1280-byte slices with a shorter tail, so 3000 bytes would go as
        // 1280, 1280 and 440.
        for (int offset = 0; offset < speech.length; offset += 1280) {
            manager.postData(Arrays.copyOfRange(speech, offset, Math.min(speech.length, offset + 1280)));
        }
        assertTrue(manager.stop());

        // Read from the end, since any number of partial results may come before the final one.
        ResultInfo last = results.get(results.size() - 1);
        assertTrue(last.isLast());
        assertEquals(sentence, last.getText());
        assertEquals(sentence, last.getNbestList().get(0).getKey());
        // partial results grow towards the sentence on the way
        ResultInfo partial = results.get(0);
        assertFalse(partial.isLast());
        assertTrue(partial.getText(), sentence.startsWith(partial.getText()));
        assertTrue(dialogIds.stream().allMatch("dialog-1"::equals));
        assertTrue(manager.release());
    }

    @Test
    public void refusesWithoutModelFilesOrOutOfOrder() throws Exception {
        // The checks run in order: an empty folder fails on the model file, a folder with
        // model_1.bin only fails on the QNN library, and start after those failed inits names the
        // NONE state.
        asrModel();
        try {
            manager.init();
            fail("init without model_1.bin");
        } catch (RuntimeException expected) {
            assertEquals("model file not exist", expected.getMessage());
        }
        asrModel("model_1.bin");
        try {
            manager.init();
            fail("init without the QNN library");
        } catch (RuntimeException expected) {
            assertEquals("no qnn file", expected.getMessage());
        }
        try {
            manager.start("dialog-2");
            fail("start before init");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("NONE"));
        }

        // With both files present init succeeds; postData before start then names the INIT state,
        // and stop without start returns false and delivers no result.
        asrModel("model_1.bin", "libQnnHtpV69Skel.so");
        assertTrue(manager.init());
        try {
            manager.postData(new byte[320]);
            fail("data before start");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("INIT"));
        }
        assertFalse(manager.stop());
        assertTrue(results.isEmpty());
    }

    @Test
    public void startsAgainAfterReleaseOnceContactsWereCompiled() throws Exception {
        asrModel("model_1.bin", "libQnnHtpV69Skel.so");
        // The contact grammar is set before init, and start hands its compilation to a pool
        // thread.
        manager.setDomainGrammarSlots(0, "contact_all", "张三\n李四");
        assertTrue(manager.init());
        manager.start("dialog-3");
        // the contacts compile on a pool thread after start returns
        Thread.sleep(200);
        assertTrue(manager.stop());
        assertTrue(manager.release());

        // A second init and start after release must succeed on the same manager.
        assertTrue(manager.init());
        manager.start("dialog-4");
        assertTrue(manager.stop());
        assertTrue(manager.release());
    }
}
