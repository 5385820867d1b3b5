/*
 * Buffers formatted log lines in memory and writes them to disk on one background HandlerThread.
 * log formats a line on the caller's thread and posts it as message 0; on the worker, logToList
 * queues it and schedules message 1, whose writeLog appends the whole queue to the current hourly
 * file from DiskLogFileStrategy and then empties it. Message 2 runs file cleanup 30 seconds after
 * init and then every two hours. The list and the writer are used only on the handler thread, and
 * init must run before log because the handler is created there.
 */
package com.xiaomi.ai.offline.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

class LogAdapter {
    /**
     * Delays in milliseconds: 7200000 is two hours between cleanups, 30000 is the first cleanup
     * after init, and 10000 is the wait before a scheduled write.
     */
    private static final long CLEAN_FILE_DELAY = 7200000;
    private static final long CLEAN_FILE_START_DELAY = 30000;
    /**
     * logToList and the handler use these values as literals, not through the constants.
     */
    private static final int MAX_CACHE_LOG_SIZE = 250;
    private static final int MSG_WHAT_CLEAN_FILE = 2;
    private static final int MSG_WHAT_LOG = 0;
    private static final int MSG_WHAT_WRITE_LOG = 1;
    private static final String TAG = "LogAdapter";
    private static final long WRITE_LOG_DELAY = 10000;
    private static LogAdapter mLogAdapter = null;
    /**
     * Per-file size cap in bytes (5242880 is 5 MiB); it is static and replaced by init.
     */
    private static int mMaxFileSize = 5242880;
    private final DateTimeFormatter mDateTimeFormatter = DateTimeFormatter.ofPattern("MM-dd HH:mm:ss.SSS", Locale.CHINA);
    private DiskLogFileStrategy mDiskLogFileStrategy;
    BufferedWriter mFileWriter = null;
    private Handler mHandler = null;
    private LinkedList<String> mLogList;
    /**
     * Makes init take effect only once, so a second call keeps the first folder, sizes and thread.
     */
    private boolean isInit = false;
    private File mCurLogFile = null;

    private LogAdapter() {
    }

    public static synchronized LogAdapter getInstance() {
        if (mLogAdapter == null) {
            mLogAdapter = new LogAdapter();
        }
        return mLogAdapter;
    }

    /**
     * On failure the line is still built, just with an empty time field.
     */
    private String getTimeString() {
        try {
            return this.mDateTimeFormatter.format(LocalDateTime.now());
        } catch (Exception e) {
            Log.e(TAG, "getTimeString failed:" + e);
            return "";
        }
    }

    // Flushes immediately once the cache exceeds its limit, otherwise schedules a delayed write.
    private void logToList(String log) {
        if (TextUtils.isEmpty(log)) {
            Log.d(TAG, "log is null, add fail");
            return;
        }
        if (this.mLogList.offer(log)) {
            // Example: the 251st queued line cancels the pending delayed write and posts an
            // immediate one; below that, hasMessages keeps a single timer, so lines that arrive
            // within its 10 seconds go into the same write.
            if (this.mLogList.size() > 250) {
                this.mHandler.removeMessages(1);
                this.mHandler.sendEmptyMessage(1);
                return;
            } else if (!this.mHandler.hasMessages(1)) {
                this.mHandler.sendEmptyMessageDelayed(1, 10000);
                return;
            } else {
                return;
            }
        }
        Log.d(TAG, "log list full or thread illegal, add fail");
        this.mHandler.removeMessages(1);
        this.mHandler.sendEmptyMessage(1);
    }

    private void writeLog() {
        LinkedList<String> logList = this.mLogList;
        if (logList != null && !logList.isEmpty()) {
            try {
                File currentLogFile = this.mDiskLogFileStrategy.getCurrentLogFile(System.currentTimeMillis());
                // With no usable folder the pending lines are discarded, not kept for a retry.
                if (currentLogFile == null) {
                    Log.e("Logger", "No available log folder");
                    this.mLogList.clear();
                    return;
                } else if (currentLogFile.length() > mMaxFileSize) {
                    Log.e("Logger", "The maximum log file size limit has been exceeded");
                    this.mLogList.clear();
                    return;
                } else {
                    // Reopen the writer only when the target log file has changed.
                    if (this.mCurLogFile == null || !TextUtils.equals(this.mCurLogFile.getName(), currentLogFile.getName())) {
                        if (this.mFileWriter != null) {
                            this.mFileWriter.close();
                        }
                        this.mFileWriter = new BufferedWriter(new FileWriter(currentLogFile, true));
                        this.mCurLogFile = currentLogFile;
                    }
                    // Each line already ends in the newline that log added, so the lines are
                    // written back to back.
                    Iterator<String> iterator = this.mLogList.listIterator(0);
                    while (iterator.hasNext()) {
                        this.mFileWriter.write(iterator.next());
                    }
                    // Flushing makes each batch reach the file while the writer stays open across
                    // batches.
                    this.mFileWriter.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // This runs on every path, so a failed write drops the batch instead of retrying
                // it.
                this.mLogList.clear();
            }
        }
    }

    private void cleanLogFile() {
        this.mDiskLogFileStrategy.cleanLogFile();
    }

    public LogAdapter init(String logFolderPath, int maxFileSize, long maxRemainTime) {
        if (!this.isInit) {
            mMaxFileSize = maxFileSize;
            this.mDiskLogFileStrategy = new DiskLogFileStrategy(logFolderPath, maxRemainTime);
            this.mLogList = new LinkedList<>();
            // Priority 10 is Process.THREAD_PRIORITY_BACKGROUND.
            HandlerThread handlerThread = new HandlerThread("DiskLogThread", 10);
            handlerThread.start();
            this.mHandler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message message) {
                    int what = message.what;
                    if (what == 0) {
                        LogAdapter.this.logToList((String) message.obj);
                    } else if (what == 1) {
                        LogAdapter.this.writeLog();
                    } else if (what == 2) {
                        LogAdapter.this.cleanLogFile();
                        // Re-posting after each run is what keeps the cleanup periodic.
                        LogAdapter.this.mHandler.sendEmptyMessageDelayed(2, 7200000);
                    }
                }
            };
            this.isInit = true;
            this.mHandler.sendEmptyMessageDelayed(2, 30000);
        }
        // Returns the static singleton rather than this; the two are the same object when the
        // adapter is obtained through getInstance.
        return mLogAdapter;
    }

    public void log(int priority, String tag, String message) {
        String timeString = getTimeString();
        // Left-aligns the pid and the thread id in six-character fields; for example, pid 1234 and
        // thread 2 give "1234    2     ".
        String format = String.format(Locale.CHINA, "%-6d  %-6d", Integer.valueOf(android.os.Process.myPid()), Long.valueOf(Thread.currentThread().getId()));
        // The time is taken here on the caller's thread, so it reflects the moment of the call,
        // not the moment of the disk write.
        this.mHandler.sendMessage(this.mHandler.obtainMessage(0, ((((format + " " + timeString) + " - " + getLogPriority(priority)) + "/" + tag) + ": ") + message + "\n"));
    }

    /**
     * Maps android.util.Log priorities 2 to 6 onto V, D, I, W and E; any other value, including 7
     * for assert, yields an empty string.
     */
    private String getLogPriority(int priority) {
        if (priority == 6) {
            return "E";
        }
        if (priority == 5) {
            return "W";
        }
        if (priority == 4) {
            return "I";
        }
        if (priority == 3) {
            return "D";
        }
        if (priority != 2) {
            return "";
        }
        return "V";
    }
}
