/*
 * Computes message digests of a byte array in one call, or of a stream fed through an 8 KiB
 * buffer. Each call takes a fresh MessageDigest from getDigest, so calls share no state. An
 * unknown algorithm name surfaces as an unchecked IllegalArgumentException.
 */
package com.xiaomi.ai.baselibrary.utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests (MD5, SHA-1, ...) of bytes or of a whole stream.
 */
public class DigestUtils {

    private DigestUtils() {
    }

    public static byte[] get(byte[] data, String algorithm) {
        MessageDigest digest = getDigest(algorithm);
        return digest.digest(data);
    }

    public static byte[] get(InputStream inputStream, String algorithm) throws IOException {
        MessageDigest digest = getDigest(algorithm);
        byte[] buffer = new byte[8192];
        int len;
        // Reads until the stream ends, when read gives -1; the stream is left open for the caller.
        while ((len = inputStream.read(buffer)) > 0) {
            digest.update(buffer, 0, len);
        }
        return digest.digest();
    }

    private static MessageDigest getDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
