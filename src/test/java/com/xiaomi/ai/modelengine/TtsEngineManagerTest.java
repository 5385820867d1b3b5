/*
 * Checks that the TTS manager refuses synthesis when it is not initialised or its model folder
 * lacks tts.model. It also supplies the callback, collector and init helpers that
 * AsrEngineManagerTest uses to synthesise speech. The asynchronous init and release callbacks are
 * bridged to futures, each awaited for at most 5 seconds.
 */
package com.xiaomi.ai.modelengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.xiaomi.ai.local.tts.CallBack;
import com.xiaomi.ai.local.tts.Request;
import com.xiaomi.ai.local.tts.ResultCode;
import com.xiaomi.ai.local.tts.ResultListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Speech synthesis through TtsEngineManager, TtsEngineController, Dispatcher and the native TTS:
 * the refusals. AsrEngineManagerTest speaks a sentence through it and recognises it back.
 */
@RunWith(RobolectricTestRunner.class)
public class TtsEngineManagerTest {
    private Context context;
    private TtsEngineManager manager;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ModelFiles.resetSingleton(TtsEngineManager.class);
        manager = TtsEngineManager.getInstance(context);
    }

    @After
    public void tearDown() throws Exception {
        // Release is awaited even when init failed, so a test fails here if no callback arrives
        // within 5 s.
        CompletableFuture<Boolean> released = new CompletableFuture<>();
        manager.release(callBack(released));
        released.get(5, TimeUnit.SECONDS);
    }

    /**
     * Maps onSuccess to true and onFailure to false; the future keeps the first completion and
     * ignores any later callback.
     */
    static CallBack callBack(CompletableFuture<Boolean> result) {
        return new CallBack() {
            @Override
            public void onSuccess() {
                result.complete(true);
            }

            @Override
            public void onFailure() {
                result.complete(false);
            }
        };
    }

    /** Collects the PCM of one request and completes with its result code. */
    static final class Collector implements ResultListener {
        /**
         * Chunks from onData are appended in order, so pcm ends up holding the whole utterance.
         */
        final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        final CompletableFuture<Integer> code = new CompletableFuture<>();
        boolean last;

        @Override
        public synchronized void onData(byte[] data, boolean last) {
            pcm.write(data, 0, data.length);
            this.last = last;
        }

        @Override
        public void onError(int code, String msg) {
            // Every outcome, OK included, arrives through onError, which is why the code future
            // marks the end of a request.
            this.code.complete(code);
        }
    }

    static boolean init(TtsEngineManager manager) throws Exception {
        CompletableFuture<Boolean> inited = new CompletableFuture<>();
        manager.init(callBack(inited));
        // get throws TimeoutException if neither callback comes within 5 s.
        return inited.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void refusesWithoutModelOrBeforeInit() throws Exception {
        // not initialised: the request is answered with INIT at once
        Collector early = new Collector();
        manager.synthesize(new Request("你好", early));
        // getNow returns -100 unless the code is already set, so INIT must be answered during the
        // synthesize call itself.
        assertEquals(ResultCode.INIT.getCode(), (int) early.code.getNow(-100));

        // no path stored
        assertFalse(init(manager));
        // a folder without tts.model
        File dir = ModelFiles.modelDir(context, "TTS");
        new ModelFilePathProvider(context).setModelFilePath("TTS", dir.getPath());
        assertFalse(init(manager));

        Collector late = new Collector();
        manager.synthesize(new Request("你好", late));
        // After two failed inits the manager still answers INIT.
        assertEquals(ResultCode.INIT.getCode(), (int) late.code.getNow(-100));
    }
}
