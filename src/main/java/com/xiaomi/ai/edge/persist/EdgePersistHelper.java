/*
 * Converts EdgePersistData to and from gzip-compressed JSON with Gson. serializeData builds the
 * JSON string, and write2Stream gzips its bytes into the caller's stream. deserializeData reads
 * back through a GZIPInputStream and rejects objects whose version field does not match. Both
 * public methods report failure by return value (false or null) and log the exception instead of
 * throwing it.
 */
package com.xiaomi.ai.edge.persist;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EdgePersistHelper {
    private static final int DEFAULT_BUFFER_SIZE = 8192;
    private static final Logger LOGGER = LoggerFactory.getLogger(EdgePersistHelper.class);

    private EdgePersistHelper() {
        throw new IllegalStateException("Utility class");
    }

    private static Gson buildGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Called with no arguments, this clears Gson's default exclusion of static and transient
        // fields, so fields with those modifiers are written and read as well.
        gsonBuilder.excludeFieldsWithModifiers();
        return gsonBuilder.create();
    }

    public static EdgePersistData deserializeData(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        // The try-with-resources closes the caller's stream too, even on success, so the caller
        // cannot reuse it afterwards.
        try (InputStream in = inputStream;
             GZIPInputStream gzipIn = new GZIPInputStream(in, DEFAULT_BUFFER_SIZE)) {
            EdgePersistData object = buildGson().fromJson(new InputStreamReader(gzipIn), EdgePersistData.class);
            gzipIn.close();
            // Gson returns null for an empty or JSON-null stream; a version mismatch is treated
            // the same way, as no usable data.
            if (object == null || !"${project.version}".equals(object.version)) {
                return null;
            }
            return object;
        } catch (Exception e) {
            LOGGER.info("occur exception when deserialize: ", e);
            return null;
        }
    }

    public static boolean serializeData(EdgePersistData edgePersistData, OutputStream outputStream) {
        if (edgePersistData == null || outputStream == null) {
            return false;
        }
        try {
            long startTime = System.currentTimeMillis();
            String jsonStr = buildGson().toJson(edgePersistData);
            LOGGER.info("[serializeData] convert into json str cost: " + (System.currentTimeMillis() - startTime));
            long durationTime = System.currentTimeMillis();
            write2Stream(jsonStr, outputStream);
            LOGGER.info("[serializeData] write to file cost: " + (System.currentTimeMillis() - durationTime));
            return true;
        } catch (Exception e) {
            LOGGER.info("occur exception when serialize: ", e);
            return false;
        }
    }

    private static void write2Stream(String content, OutputStream outputStream) throws IOException {
        // Closing the gzip stream writes the gzip trailer and also closes the caller's stream;
        // without the close, the output would be truncated. getBytes and the reader in
        // deserializeData both use the platform default charset.
        GZIPOutputStream gzipOut = new GZIPOutputStream(outputStream, DEFAULT_BUFFER_SIZE);
        try {
            gzipOut.write(content.getBytes());
            gzipOut.close();
        } catch (Throwable th) {
            try {
                gzipOut.close();
            } catch (Throwable th2) {
                th.addSuppressed(th2);
            }
            throw th;
        }
    }
}
