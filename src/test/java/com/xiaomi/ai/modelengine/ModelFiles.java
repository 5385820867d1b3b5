package com.xiaomi.ai.modelengine;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Test helper: model folders in their plainest form (empty files under the names the engines
 * check for), plain audio, and a fresh engine singleton per test.
 */
final class ModelFiles {
    private ModelFiles() {
    }

    static File modelDir(Context context, String name, String... files) throws IOException {
        File dir = new File(context.getFilesDir(), "models/" + name + "-" + System.nanoTime());
        if (!dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        for (String file : files) {
            if (!new File(dir, file).createNewFile()) {
                throw new IOException("cannot create " + file);
            }
        }
        return dir;
    }

    /** A 440 Hz tone of the given number of 16 kHz samples, 16-bit little endian. */
    static byte[] tone(int samples) {
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
            pcm[2 * i] = (byte) value;
            pcm[2 * i + 1] = (byte) (value >> 8);
        }
        return pcm;
    }

    static void resetSingleton(Class<?> manager) throws ReflectiveOperationException {
        Field instance = manager.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
