/*
 * Gzip-compresses strings into byte arrays and turns gzip data back into strings, fully in memory.
 * The methods are static and independent. String/byte conversion in both directions uses the
 * platform default charset, so compress and decompress round-trip only under the same default.
 */
package com.xiaomi.ai.edge.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CompressUtils {

    private CompressUtils() {
        throw new IllegalStateException("Utility class");
    }

    public static byte[] compress(String str) throws IOException {
        byte[] bytes = str.getBytes();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(bytes.length);
        // the deflater buffer must be at least one byte, also for an empty string
        OutputStream outputStream = new GZIPOutputStream(byteArrayOutputStream, Math.max(bytes.length, 1));
        outputStream.write(bytes);
        // Closing writes the gzip trailer; reading the buffer before close would give incomplete
        // data.
        outputStream.close();
        return byteArrayOutputStream.toByteArray();
    }

    public static String decompress(byte[] bytes) throws IOException {
        // The input length doubles as the inflater buffer size, so the array must be non-empty: a
        // size of zero is rejected when the stream is built.
        try (InputStream inputStream = new GZIPInputStream(new ByteArrayInputStream(bytes), bytes.length)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length * 2);
            byte[] bb = new byte[1024];
            while (true) {
                int read = inputStream.read(bb, 0, bb.length);
                // The loop stops on the first read that returns no bytes; end of stream gives -1.
                if (read > 0) {
                    out.write(bb, 0, read);
                } else {
                    return out.toString();
                }
            }
        }
    }

    public static String getGZipContent(InputStream gZipStream) throws IOException {
        // A stream that is already a GZIPInputStream is read as is instead of being wrapped twice.
        if (!(gZipStream instanceof GZIPInputStream)) {
            gZipStream =  new GZIPInputStream(gZipStream);
        }
        ByteArrayOutputStream byteOut =  new ByteArrayOutputStream(8192);
        byte[] buf =  new byte[1024];
        for (int x = 0; (x = gZipStream.read(buf)) >= 0; )
        {
            byteOut.write(buf,0,x);
        }
        // This closes the stream it was given (or the wrapper around it), so callers must not
        // reuse it afterwards.
        gZipStream.close();
        return byteOut.toString();
    }
}
