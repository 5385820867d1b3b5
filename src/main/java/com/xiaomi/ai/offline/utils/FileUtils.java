/*
 * Stores strings as encrypted files in a "cloud" subfolder of the app's files directory, each
 * named name plus format. saveToLocal encrypts through SecurityUtils and writes on
 * GlobalThread.CORE_THREAD_POOL using SpeechController's context. loadLocalData reads
 * synchronously with a context the caller supplies, then decrypts. A load issued right after a
 * save may therefore run before the write finishes.
 */
package com.xiaomi.ai.offline.utils;

import android.content.Context;

import com.xiaomi.ai.offline.core.SpeechController;
import com.xiaomi.ai.offline.log.SLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressWarnings("ConstantConditions")
public class FileUtils {
    private static final String TAG = "FileUtils";

    public static String loadLocalData(Context context, String name, String format) {
        File dir = context.getFilesDir();
        File cloudDir = new File(dir, "cloud");
        File file = new File(cloudDir, name + format);

        SLogger.i(TAG, "loadLocalData:" + file.getAbsolutePath());
        if (!file.exists()) {
            SLogger.i(TAG, "loadLocalData: file not exists");
            // A missing file, failed decryption and any exception all return null, so callers
            // cannot tell these cases apart.
            return null;
        }

        try (FileInputStream inputStream = new FileInputStream(file);
             ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            byte[] localByte = byteArrayOutputStream.toByteArray();

            localByte = SecurityUtils.decrypt(localByte);
            if (localByte == null) {
                return null;
            }
            // Decodes with the platform default charset, which matches data.getBytes() in
            // saveToLocal.
            return new String(localByte);

        } catch (Exception e) {
            SLogger.e(TAG, SLogger.throwableToString(e));
        }
        return null;
    }

    public static void saveToLocal(String name, String format, String data) {
        // Only an MD5 of the text is logged, not the text itself.
        SLogger.i(TAG, "saveToLocal:" + name + "md5:" + DigestUtils.getMD5(data));
        GlobalThread.CORE_THREAD_POOL.submit(() -> {
            // The context is fetched when the task runs, so SpeechController must hold one by
            // then.
            Context context = SpeechController.getInstance().getContext();
            File dir = context.getFilesDir();
            File cloudDir = new File(dir, "cloud");
            if (!cloudDir.exists()) {
                cloudDir.mkdirs();
            }
            File file = new File(cloudDir, name + format);
            SLogger.i(TAG, "saveToLocal:" + file.getAbsolutePath() + "md5:" + DigestUtils.getMD5(data));

            byte[] saveByte = data.getBytes();
            saveByte = SecurityUtils.encrypt(saveByte);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    SLogger.e(TAG, SLogger.throwableToString(e));
                    // If the file can't be created, the write is skipped and the failure is only
                    // logged.
                    return;
                }
            }

            try (
                    FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                fileOutputStream.write(saveByte);
            } catch (IOException e) {
                SLogger.e(TAG, SLogger.throwableToString(e));
            }
        });

    }
}
