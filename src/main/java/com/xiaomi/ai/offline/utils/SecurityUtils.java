/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, using one key and one
 * IV rebuilt from the static int tables on every call. Null or empty input and any cipher failure
 * are logged and returned as null, so callers get the same null for both cases.
 */
package com.xiaomi.ai.offline.utils;

import com.xiaomi.ai.offline.log.SLogger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils {
    private static final String TAG = "SecurityUtils";

    /**
     * Both lengths are 16 bytes: the AES block size, and a 128-bit key. The tables below must hold
     * at least this many entries, or the copy loops throw inside the try blocks and the cipher
     * methods return null.
     */
    private static final int AES_KEY_LENGTH = 16;
    private static final int AES_IV_LENGTH = 16;

    private static int[] rawKey = new int[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    private static int[] rawIv = new int[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * aes decrypt
     */
    public static byte[] decrypt(byte[] msg) {
        // Ciphertext whose length is not a multiple of 16, or whose padding fails to check under
        // this key and IV, makes doFinal throw, and the method then returns null.
        if (msg == null || msg.length == 0) {
            SLogger.e(TAG, "aesDecrypt: msg is empty");
            return null;
        }

        try {
            SecretKeySpec keySpec = new SecretKeySpec(getAesKey(), "AES");
            IvParameterSpec ivps = new IvParameterSpec(getAesIv());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivps);
            return cipher.doFinal(msg);
        } catch (Exception e) {
            SLogger.e(TAG, SLogger.throwableToString(e));
        }

        return null;
    }

    /**
     * aes encrypt
     */
    public static byte[] encrypt(byte[] msg) {
        if (msg == null || msg.length == 0) {
            SLogger.e(TAG, "aesEncrypt: msg is empty");
            return null;
        }

        try {
            SecretKeySpec keySpec = new SecretKeySpec(getAesKey(), "AES");
            IvParameterSpec ivps = new IvParameterSpec(getAesIv());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivps);
            // Output is padded up to the next multiple of 16 bytes. For example, 5 input bytes
            // give 16, and exactly 16 input bytes give 32, because PKCS5 always adds padding.
            return cipher.doFinal(msg);
        } catch (Exception e) {
            SLogger.e(TAG, SLogger.throwableToString(e));
        }

        return null;
    }

    private static byte[] getAesIv() {
        byte[] iv = new byte[AES_IV_LENGTH];
        for (int i = 0; i < AES_IV_LENGTH; ++i) {
            iv[i] = (byte) rawIv[i];
        }
        return iv;
    }

    private static byte[] getAesKey() {
        byte[] out = new byte[AES_KEY_LENGTH];
        // The (byte) cast keeps the low 8 bits, so table values from 0x80 to 0xFF become negative
        // bytes with the same bit pattern. Each call returns a fresh array.
        for (int i = 0; i < AES_KEY_LENGTH; ++i) {
            out[i] = (byte) rawKey[i];
        }
        return out;
    }

}
