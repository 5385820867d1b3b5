/*
 * Extracts every entry of a zip file into a target directory, streaming each file through a 1 KB
 * buffer, and reports success as a boolean: false for a missing source file or any IOException. An
 * entry whose canonical path falls outside the target stops the whole extraction, and files
 * written before a failure stay on disk. closeQuietly logs close errors instead of throwing them.
 */
package com.xiaomi.ai.baselibrary.utils;

import com.xiaomi.ai.baselibrary.utils.log.SmartLog;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    private static final String TAG = "AiSmartLog_ZipUtils";

    static final int BUFF_SIZE = 1024;

    private ZipUtils() {}

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            // ignore
            SmartLog.e(TAG, "closeQuietly IOException ignored:" + ioe.getMessage());
        }
    }


    public static boolean unZipTheFile(String zipPath, String filePath) {
        return unZipTheFile(new File(zipPath), new File(filePath));
    }

    /**
     * unzip
     * @param sourceFile
     * @param  targetPath
     */

    public static boolean unZipTheFile(File sourceFile, File targetPath) {
        if (!sourceFile.exists()) {
            SmartLog.e(TAG, "unZip file " + sourceFile.getName() + " is not exists !");
            return false;
        }
        ZipInputStream zipInputStream = null;
        BufferedOutputStream bos = null;
        try {
            zipInputStream = new ZipInputStream(new FileInputStream(sourceFile));
            ZipEntry zipEntery = zipInputStream.getNextEntry();
            byte[] buf = new byte[BUFF_SIZE];
            int len = 0;
            while (zipEntery != null) {
                // 获取文件名
                String entryFileName = zipEntery.getName();
                // 拒绝解压到目标目录之外的条目
                if (!new File(targetPath, entryFileName).getCanonicalPath()
                        .startsWith(targetPath.getCanonicalPath() + File.separator)) {
                    // Reached when the canonical path does not start with the target plus a
                    // separator; the separator keeps "/data/out2/x" from passing for target
                    // "/data/out", which a bare prefix test would accept.
                    throw new IOException("zip entry outside target dir: " + entryFileName);
                }
                if(zipEntery.isDirectory()){
                    new File(targetPath, entryFileName).mkdirs();
                }else{
                    File entryFile = new File(targetPath, entryFileName);
                    FileUtils.mkdirs(entryFile);
                    // 创建文件并写入内容
                    bos = new BufferedOutputStream(
                            new FileOutputStream(entryFile));
                    // read returns -1 at the end of the current entry, so this copies one entry
                    // only; getNextEntry then moves to the next.
                    while ((len = zipInputStream.read(buf)) > 0) {
                        bos.write(buf, 0, len);
                    }
                    bos.flush();
                    ZipUtils.closeQuietly(bos);
                }
                // 读取下一个ZipEntry
                zipEntery = zipInputStream.getNextEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            ZipUtils.closeQuietly(zipInputStream);
            // Closing bos again here covers an exception thrown while a file was being written;
            // for a stream already closed in the loop this repeats the close.
            ZipUtils.closeQuietly(bos);
        }
        return true;
    }
}
