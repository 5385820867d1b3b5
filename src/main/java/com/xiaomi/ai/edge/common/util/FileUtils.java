package com.xiaomi.ai.edge.common.util;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    private FileUtils() {
    }

    /**
     * Deletes a file, or a folder with everything under it. A missing file is no error; a file that
     * stays throws.
     */
    public static void del(File file) throws IOException {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                del(child);
            }
        }
        if (!file.delete() && file.exists()) {
            throw new IOException("cannot delete " + file.getAbsolutePath());
        }
    }
}
