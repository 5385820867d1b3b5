package com.xiaomi.ai.baselibrary.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File helpers for the model folders.
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * The direct entries of a folder; an absent path or a plain file gives an empty list.
     */
    public static List<File> listFiles(String path) {
        File[] files = new File(path).listFiles();
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }

    /**
     * Deletes a file, or a folder with everything below it. True when nothing is left.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * Creates the parent folders of a file.
     */
    public static boolean mkdirs(File file) {
        File parent = file.getParentFile();
        return parent == null || parent.isDirectory() || parent.mkdirs();
    }

    public static boolean copyFile(File source, File target) {
        mkdirs(target);
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies the content of one folder into another, the folders below included.
     */
    public static boolean copyFolder(String sourcePath, String targetPath) {
        File target = new File(targetPath);
        if (!target.isDirectory() && !target.mkdirs()) {
            return false;
        }
        for (File file : listFiles(sourcePath)) {
            File copy = new File(target, file.getName());
            boolean copied = file.isDirectory()
                    ? copyFolder(file.getAbsolutePath(), copy.getAbsolutePath())
                    : copyFile(file, copy);
            if (!copied) {
                return false;
            }
        }
        return true;
    }
}
