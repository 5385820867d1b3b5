/*
 * Writes files and directory trees into a zip archive. zipFiles opens the archive and passes each
 * map entry to zipFile. zipFile copies a regular file into one entry or recurses into a directory,
 * building each entry name from its parent path. Errors on single files inside a directory are
 * logged and skipped, so an archive can be written with some files missing.
 */
package com.xiaomi.ai.offline.utils;

import com.xiaomi.ai.offline.log.SLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 用于压缩文件的相关操作
 */
public class ZipUtil {
    private static final String TAG = "ZipUtil";
    private static final long RECENT_FILE_TIME = 60 * 60 * 24 * 30;

    private static class Globals {
        public static final int BUFF_SIZE = 4096;
        public static final int ZIP_BUFF_SIZE = 16384;
    }

    /**
     * zip a directory into a .zip file
     *
     * @param dirPath 目录路径
     * @param zipPath .ZIP文件路径
     */
    public static boolean zipDir(String dirPath, String zipPath) {
        // The empty name means the directory itself adds no path segment, so its contents land at
        // the archive root. For example, dirPath/a/b.txt becomes entry a, the separator, then
        // b.txt.
        Map<File, String> files = new HashMap<>();
        files.put(new File(dirPath), "");
        File zipFile = new File(zipPath);
        try {
            zipFiles(files, zipFile);
        } catch (IOException e) {
            SLogger.e(TAG, "Failed to zip dir. dir=" + dirPath);
            // Returns false only for failures that escape zipFiles, such as being unable to create
            // or close the archive. Failures on files inside the tree are logged, and the method
            // still returns true.
            return false;
        }
        return true;
    }

    /**
     * zip file to stream
     *
     * @param file    the file to zip
     * @param newPath the entry name to use instead of the file name, or null
     * @param zos     the zip stream
     * @param cur     the current zip relative path of this folder
     */
    public static void zipFile(File file, String newPath, ZipOutputStream zos,
                               String cur) throws FileNotFoundException, IOException {
        if (cur == null) {
            cur = "";
        }

        // A separator is added only when cur is non-blank, and a non-null newPath replaces the
        // file's name. Example: cur "a", file "b.txt" and newPath null give "a" + File.separator +
        // "b.txt".
        String curPath =
                cur + ((cur.trim().length() == 0) ? "" : File.separator) +
                        ((newPath == null) ? file.getName() : newPath);
        // A missing file writes nothing and raises no error.
        if (!file.exists()) {
            return;
        }

        if (file.isFile()) {
            BufferedInputStream bis = null;
            byte[] data = new byte[Globals.BUFF_SIZE];
            try {
                bis = new BufferedInputStream(new FileInputStream(file),
                        Globals.BUFF_SIZE);
                zos.putNextEntry(new ZipEntry(curPath));
                int count;

                while ((count = bis.read(data)) != -1) {
                    zos.write(data, 0, count);
                }
            } finally {
                if (bis != null) {
                    bis.close();
                }

                // Flushing and closing the entry in finally ends the entry even if reading fails
                // partway, so later entries can still be added to the stream.
                zos.flush();
                zos.closeEntry();
            }
        } else {
            // listFiles returns null when the directory cannot be listed, and that case adds no
            // entry. Since only regular files create entries, an empty directory adds none either.
            File[] tmpFiles = file.listFiles();
            if (tmpFiles != null) {
                for (File tmpFile : tmpFiles) {
                    try {
                        zipFile(tmpFile, null, zos, curPath);
                    } catch (IOException e) {
                        SLogger.e(TAG, e.toString());
                    }
                }
            }
        }

    }

    /**
     * zip files to stream
     *
     * @param files   map from File to newPath
     * @param zipFile .zip file
     */
    public static void zipFiles(Map<File, String> files, File zipFile) throws IOException {
        // HashMap iteration order decides the entry order. Closing in finally also closes the
        // underlying file stream, even when an entry fails.
        ZipOutputStream zos = new ZipOutputStream(
                new BufferedOutputStream(new FileOutputStream(zipFile),
                        Globals.ZIP_BUFF_SIZE));

        try {
        // Zip each file
        for (Map.Entry<File, String> e : files.entrySet()) {
            File file = e.getKey();
            String newPath = e.getValue();

            // Null keys are skipped. A FileNotFoundException skips only that file, while any other
            // IOException aborts the loop and propagates once the archive is closed.
            if (file != null) {
                try {
                    zipFile(file, newPath, zos, "");
                } catch (FileNotFoundException fe) {
                    SLogger.e(TAG, fe.toString());
                }
            }
        }

        } finally {
            zos.close();
        }
    }


    /**
     * Uses the file's own name as the last path segment under curPath.
     */
    public static void zipFile(File file, ZipOutputStream zipOutStream, String curPath)
            throws FileNotFoundException, IOException {
        zipFile(file, null, zipOutStream, curPath);
    }
}
