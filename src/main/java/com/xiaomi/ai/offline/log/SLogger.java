/*
 * Static logging front end that filters calls by level, forwards each accepted message to a
 * replaceable LoggerHooker, and also queues it for disk through LogAdapter once init has set the
 * adapter and disk saving is on. Levels follow android.util.Log numbering, and a call passes when
 * sLogLevel is at or below its level. init reads its settings from SpeechConfig and from the
 * speech_debug global setting; until init runs, messages reach only the hooker. Tags can be
 * prefixed with the calling thread's id and name.
 */
package com.xiaomi.ai.offline.log;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.xiaomi.ai.api.common.Event;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.offline.core.SpeechConfig;
import com.xiaomi.ai.offline.utils.SpecUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public final class SLogger {
    public static final int ASSERT_INT = 7;
    public static final int DEBUG_INT = 3;
    public static final int ERROR_INT = 6;
    public static final int INFO_INT = 4;
    private static final String TAG = "SLogger";
    public static final int VERBOSE_INT = 2;
    public static final int WARN_INT = 5;
    private static boolean mSaveToDisk = true;
    private static boolean needThreadTag = true;
    private static LogAdapter sLogAdapter;
    /**
     * At its starting value of 2 (verbose), every level passes until init changes it.
     */
    private static int sLogLevel = 2;
    /**
     * Default sink; setLogHooker replaces it.
     */
    private static LoggerHooker sLoggerHooker = new LogcatLogger();

    public static void d(String tag, String msg) {
        if (sLogLevel <= 3) {
            sLoggerHooker.d(getThreadTag(tag), msg);
            // The static is read once into a local, so the null check and the call use the same
            // reference.
            LogAdapter logAdapter = sLogAdapter;
            if (logAdapter != null && mSaveToDisk) {
                // The prefix is built again for the disk line; both builds run on the caller's
                // thread, so the hooker and the file get the same prefix.
                logAdapter.log(3, getThreadTag(tag), msg);
            }
        }
    }

    public static void e(String tag, String msg) {
        if (sLogLevel <= 6) {
            sLoggerHooker.e(getThreadTag(tag), msg);
            LogAdapter logAdapter = sLogAdapter;
            if (logAdapter != null && mSaveToDisk) {
                logAdapter.log(6, getThreadTag(tag), msg);
            }
        }
    }

    public static void enableThreadTag(boolean enabled) {
        needThreadTag = enabled;
    }

    public static String getEventStr(Event event) {
        return String.format("%s, %s", event.getFullName(), event.getId());
    }

    public static String getInstructionStr(Instruction instruction) {
        // A missing dialog id is printed as an empty string.
        return String.format("%s, isOffline=%b, transactionId=%s, id=%s, dialogId=%s", instruction.getFullName(), Boolean.valueOf(SpecUtils.isOfflineInstruction(instruction)), SpecUtils.getTransactionId(instruction), instruction.getId(), instruction.getDialogId().isPresent() ? (String) instruction.getDialogId().get() : "");
    }

    public static int getLogLevel() {
        return sLogLevel;
    }

    // Prefixes the tag with the thread id and the first 8 characters of the thread name.
    private static String getThreadTag(String tag) {
        if (!needThreadTag) {
            return tag;
        }
        String name = Thread.currentThread().getName();
        // Example: thread 42 named DiskLogThread gives "[Speech 42-DiskLogT] tag".
        if (name != null && name.length() > 8) {
            name = name.substring(0, 8);
        }
        return "[Speech " + Thread.currentThread().getId() + "-" + name + "] " + tag;
    }

    public static void i(String tag, String msg) {
        if (sLogLevel <= 4) {
            sLoggerHooker.i(getThreadTag(tag), msg);
            LogAdapter logAdapter = sLogAdapter;
            if (logAdapter != null && mSaveToDisk) {
                logAdapter.log(4, getThreadTag(tag), msg);
            }
        }
    }

    public static void init(Context context, SpeechConfig speechConfig) {
        // This flag gates every later disk write, including writes made after the adapter exists.
        mSaveToDisk = speechConfig.getBoolean("local.log.save_to_disk");
        String logFolderPath = context.getFilesDir() + File.separator + "speech_log";
        int debugFlag = Settings.Global.getInt(context.getContentResolver(), "speech_debug", 0);
        int fileSize = speechConfig.getInt("local.log.file_size");
        // A nonzero speech_debug sets the debug level and lifts the file size cap to
        // Integer.MAX_VALUE; local.log.save.level then overwrites the level below, so only the
        // size change outlasts init.
        if (debugFlag != 0) {
            sLogLevel = 3;
            fileSize = Integer.MAX_VALUE;
        }
        Log.i(TAG, "init: log level:" + sLogLevel + ", file size:" + fileSize);
        // The value of local.log.save_days is passed on unchanged as the retention time.
        // LogAdapter ignores repeated init calls, so a later call here keeps the first folder and
        // sizes but still updates the level and the disk flag.
        sLogAdapter = LogAdapter.getInstance().init(logFolderPath, fileSize, speechConfig.getLong("local.log.save_days"));
        sLogLevel = speechConfig.getInt("local.log.save.level");
    }

    // Splits long messages into chunks of 3000 characters.
    public static void longDebug(String tag, String msg) {
        // Example: a 7000-character message goes out as pieces of 3000, 3000 and 1000 characters,
        // each through its own level check; an empty message still makes one call.
        int length = msg.length();
        while (length > 3000) {
            d(tag, msg.substring(0, 3000));
            msg = msg.substring(3000);
            length = msg.length();
        }
        d(tag, msg);
    }

    public static void setLogHooker(LoggerHooker loggerHooker) {
        sLoggerHooker = loggerHooker;
    }

    public static void setLogLevel(int level) {
    }

    /**
     * Returns the full stack-trace text, including causes, exactly as printStackTrace prints it.
     */
    public static String throwableToString(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stringWriter));
        return stringWriter.toString();
    }

    public static void v(String tag, String msg) {
        if (sLogLevel <= 2) {
            sLoggerHooker.v(getThreadTag(tag), msg);
            LogAdapter logAdapter = sLogAdapter;
            if (logAdapter != null && mSaveToDisk) {
                logAdapter.log(2, getThreadTag(tag), msg);
            }
        }
    }

    public static void w(String tag, String msg) {
        if (sLogLevel <= 5) {
            sLoggerHooker.w(getThreadTag(tag), msg);
            LogAdapter logAdapter = sLogAdapter;
            if (logAdapter != null && mSaveToDisk) {
                logAdapter.log(5, getThreadTag(tag), msg);
            }
        }
    }

    private SLogger() {
    }
}
