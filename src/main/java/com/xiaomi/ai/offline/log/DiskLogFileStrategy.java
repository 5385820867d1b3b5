/*
 * Maps a timestamp to an hourly log file inside one folder and deletes old files from that folder.
 * getCurrentLogFile creates the folder when needed, names the file yyyyMMddHH plus .log, and
 * caches the File so calls within the same hour get the same object. cleanLogFile lists the folder
 * and removes the files whose day is older than the retention time.
 */
package com.xiaomi.ai.offline.log;

import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DiskLogFileStrategy {
    private static final String LOG_SUFFIX = ".log";
    /**
     * Retention time in milliseconds (259200000 is 72 hours); it is static, so each constructor
     * call overwrites it for every instance.
     */
    private static long MAX_REMAIN_TIME = 259200000;
    private String mCurrentFileName;
    private File mCurrentLogFile;
    private File mLogFolder;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHH", Locale.CHINA);

    public DiskLogFileStrategy(String logFolderPath, long maxRemainTime) {
        MAX_REMAIN_TIME = maxRemainTime;
        this.mLogFolder = new File(logFolderPath);
    }

    // Log files are named "yyyyMMddHH.log"; only the day part is compared against the retention time.
    private boolean needDeleteFile(String fileName) {
        if (!fileName.endsWith(LOG_SUFFIX)) {
            return false;
        }
        String baseName = fileName.substring(0, fileName.length() - 4);
        if (baseName.length() != 10) {
            return false;
        }
        // Dropping the two hour digits makes the remaining yyyyMMdd parse to midnight of that day,
        // and that midnight is what the retention time is measured from.
        String datePart = baseName.substring(0, baseName.length() - 2);
        try {
            if (System.currentTimeMillis() - new SimpleDateFormat("yyyyMMdd").parse(datePart).getTime() > MAX_REMAIN_TIME) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public void cleanLogFile() {
        // list returns null when the folder is missing or unreadable, and then nothing is deleted.
        String[] fileNames = this.mLogFolder.list();
        if (fileNames == null) {
            return;
        }
        for (String fileName : fileNames) {
            if (needDeleteFile(fileName)) {
                Log.d("DiskLogFileStrategy", "delete " + fileName + "start");
                new File(this.mLogFolder, fileName).delete();
                Log.d("DiskLogFileStrategy", "delete " + fileName + "end");
            }
        }
    }

    public File getCurrentLogFile(long timeMillis) {
        if (!this.mLogFolder.exists()) {
            this.mLogFolder.mkdirs();
        }
        // mkdirs can fail, and a null return tells the caller that no folder is available.
        if (!this.mLogFolder.exists()) {
            return null;
        }
        // A zero or negative time means the current clock is used.
        if (timeMillis <= 0) {
            timeMillis = System.currentTimeMillis();
        }
        String logFileName = getLogFileName(timeMillis);
        // The File is rebuilt only when the hour-based name changes, so callers can detect a
        // rollover by comparing names.
        if (!logFileName.equals(this.mCurrentFileName)) {
            this.mCurrentLogFile = new File(this.mLogFolder, logFileName);
            this.mCurrentFileName = logFileName;
        }
        return this.mCurrentLogFile;
    }

    private String getLogFileName(long timeMillis) {
        return this.dateFormat.format(new Date(timeMillis)) + LOG_SUFFIX;
    }
}
