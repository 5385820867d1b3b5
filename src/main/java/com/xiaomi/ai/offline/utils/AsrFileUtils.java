/*
 * Stores, reads back and removes raw PCM recordings named by dialog id under an asrPcm folder in
 * the app's files directory. saveAsrPcm and deleteAudioByDialogId do their file work on the shared
 * log-upload thread pool, so they return before the file is written or removed. saveAsrPcm first
 * prunes the oldest recordings to stay within the count read from PreferenceUtil. getLocalAsrData
 * reads a given file fully and then deletes it.
 */
package com.xiaomi.ai.offline.utils;

import android.content.Context;

import com.xiaomi.ai.offline.log.SLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

public class AsrFileUtils {
    private static final String TAG = "AsrFileUtils";

    /**
     * Deletes the oldest files by modification time so the folder has room for one more. With a
     * limit of 3 and 5 files, num = min(5, 5-3+1) = 3, leaving 2 before the new file is written;
     * with fewer files than the limit, nothing is removed.
     */
    private static void clearPcmFile(Context context, File file) {
        int savePcmNum = PreferenceUtil.getUploadAudioNumber(context);
        SLogger.d(TAG, "clearPcmFile: savePcmNum= " + savePcmNum);
        String[] list = file.list();
        if (list == null) {
            return;
        }
        int fileLength = list.length;
        if (fileLength < savePcmNum) {
            return;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        int num = Math.min(files.length, files.length - savePcmNum + 1);
        for (int i = 0; i < num; i++) {
            try {
                SLogger.i(TAG, "clearPcmFile: path= " + files[i].getAbsolutePath());
                // A failed delete is logged and the loop goes on with the next file.
                Files.delete(files[i].toPath());
            } catch (IOException e) {
                SLogger.i(TAG, "clearPcmFile: delete pcm file fail " + e.getMessage());
            }
        }
    }

    /**
     * Reads the whole file into memory in 4 KB chunks, deletes it, then returns the bytes. Any
     * failure, including a failed delete after a full read, is logged and gives null.
     */
    public static byte[] getLocalAsrData(File file) {
        // 使用 try-with-resources 语句确保资源被正确关闭
        try (FileInputStream fis = new FileInputStream(file);
             ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = fis.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }
            Files.delete(file.toPath());
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            // 捕获所有异常，包括 IOException
            SLogger.e(TAG, SLogger.throwableToString(e));
            return null;
        }
    }

    public static void deleteAudioByDialogId(Context context, String dialogId) {
        GlobalThread.LOG_UPLOAD_THREAD_POOL.execute(() -> {
            File filesDir = context.getFilesDir();
            File asrPcmDir = new File(filesDir, "asrPcm");
            File pcmFile = new File(asrPcmDir, dialogId + ".pcm");
            SLogger.i(TAG, "deleteAudioByDialogId: " + pcmFile.getAbsolutePath());
            // A missing file is only logged; the caller has already returned and gets no error.
            if (!pcmFile.exists()) {
                SLogger.i(TAG, "deleteAudioByDialogId: file not exists"
                        + pcmFile.getAbsolutePath());
                return;
            }
            try {
                Files.delete(pcmFile.toPath());
            } catch (IOException e) {
                SLogger.i(TAG, "deleteAudioByDialogId: delete pcm file fail " + e.getMessage());
            }
        });
    }

    public static void saveAsrPcm(Context context, String dialogId, byte[][] receivedData) {
        GlobalThread.LOG_UPLOAD_THREAD_POOL.execute(() -> {
            // path
            File filesDir = context.getFilesDir();
            File asrPcmDir = new File(filesDir, "asrPcm");
            if (!asrPcmDir.exists()) {
                asrPcmDir.mkdirs();
            }
            clearPcmFile(context, asrPcmDir);
            File pcmFile = new File(asrPcmDir, dialogId + ".pcm");
            SLogger.i(TAG, "saveAsrPcm: " + pcmFile.getAbsolutePath()
                    + ", length: " + receivedData.length);
            try {
                // If creation fails the recording is dropped; an existing file is kept and
                // overwritten by the stream below.
                pcmFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // write
            try (FileOutputStream fileOutputStream = new FileOutputStream(pcmFile)) {
                // Chunks are written back to back in array order; the array is read on the pool
                // thread after saveAsrPcm has returned.
                for (byte[] data : receivedData) {
                    fileOutputStream.write(data);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }
}
