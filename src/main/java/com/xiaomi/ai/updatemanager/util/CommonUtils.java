/*
 * Static helpers for the update manager: uppercase hex digests of files and byte arrays built from
 * DigestUtils output through toHexString, text file reading, network classification and a user
 * agent string. The user agent is built once and kept in a static field for all later calls.
 * closeQuietly is shared by the file helpers so streams are closed even when reading fails.
 */
package com.xiaomi.ai.updatemanager.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.xiaomi.ai.baselibrary.utils.DigestUtils;
import com.xiaomi.ai.baselibrary.utils.PackageUtils;
import com.xiaomi.ai.rlogger.RLogger;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class CommonUtils {
    private static final String TAG = "CommonUtils";
    private static String mCommonUa;

    public enum  NetworkType {
        WIFI,
        DATA,
        NONE
    }
    /*
     * 计算MD5
     * */
    public static String MD5(File file) {
        // Returns the digest as uppercase hex with no separators, or null when the file can't be
        // opened or read; closeQuietly also accepts the null stream left by a failed open.
        byte[] bytes = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            bytes = DigestUtils.get(inputStream, "MD5");
            return toHexString(bytes, "");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inputStream);
        }
        return null;
    }

    /**
     * Runtime exceptions from close are rethrown, while checked ones such as IOException are
     * swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Classification rests only on meteredness: any connected unmetered network, not only Wi-Fi,
     * is reported as WIFI, and any metered one as DATA.
     */
    public static NetworkType getNetworkType(Context context) {
       if( context == null) {
           RLogger.e(TAG, "getNetworkType context == null");
           return NetworkType.NONE;
       }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (null == netInfo || !netInfo.isConnected()) {
            return NetworkType.NONE;
        }

        return cm.isActiveNetworkMetered() ? NetworkType.DATA : NetworkType.WIFI;
    }

    /**
     * The first successful build is cached, so later contexts are ignored; a null context returns
     * null and caches nothing. Result shape: "<model>; MIAI/<versionName> Build/<versionCode>
     * Channel/MIUI<incremental> Device/<device>[ ALPHA] OS/<release> SDK/<sdk int>".
     */
    public static String getUserAgent(Context context) {
        if (mCommonUa != null) {
            return mCommonUa;
        }
        if (context == null) {
            RLogger.e(TAG, "host context == null");
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(Build.MODEL);
        builder.append("; MIAI/");
        builder.append(PackageUtils.getVersionName(context, context.getPackageName()));
        builder.append(" Build/");
        builder.append(PackageUtils.getVersionCode(context, context.getPackageName()));
        builder.append(" Channel/MIUI");
        builder.append(Build.VERSION.INCREMENTAL);
        builder.append(" Device/");
        builder.append(Build.DEVICE);
        try {
            // Read by reflection; on non-MIUI systems the class or field is missing and the ALPHA
            // tag is just left out.
            Class<?> miuiBuildCls = Class.forName("miui.os.Build");
            if (miuiBuildCls.getField("IS_ALPHA_BUILD").getBoolean(null)) {
                builder.append(' ');
                builder.append("ALPHA");
            }
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            RLogger.e(TAG, "Not in MIUI in getUserAgent");
        }
        builder.append(" OS/");
        builder.append(Build.VERSION.RELEASE);
        builder.append(" SDK/");
        builder.append(Build.VERSION.SDK_INT);

        mCommonUa = builder.toString();
        return mCommonUa;
    }

    /**
     * Returns "" when the file can't be opened, unlike the digest helpers, which return null.
     */
    public static String readFile(File file) {
        String fileContents = "";
        try {
            fileContents = readFileFromReader(new InputStreamReader(new FileInputStream(file)));
        } catch (IOException io) {
            io.printStackTrace();
        }
        return fileContents;
    }

    /**
     * Lines are appended without their line breaks, so "ab\ncd" comes back as "abcd"; the reader
     * passed in is closed here, and on a read error the text read so far is returned.
     */
    public static String readFileFromReader(Reader fileReader) {
        StringBuilder sb = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(fileReader);
            String sCurrentLine;
            while ((sCurrentLine = bufferedReader.readLine()) != null) sb.append(sCurrentLine);
        } catch (FileNotFoundException fnfe) {
            RLogger.e(TAG, "FileNotFoundException" + fnfe);
        } catch (IOException e) {
            RLogger.e(TAG, "IOException" + e);
        } finally {
            closeQuietly(fileReader);
            closeQuietly(bufferedReader);
        }
        return sb.toString();
    }

    /*
    * 计算给定数据的sha1 byte[]
    */
    public static String sha1(byte[] data) {
        byte[] bytes =  DigestUtils.get(data, "SHA-1");
    	return toHexString(bytes, "");
    }

    /*
    * 将byte[]转成 16 进制字符串
    */
    public static String toHexString(byte[] b, String delimiter) {
        char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        		'A', 'B', 'C', 'D', 'E', 'F'};
        int size = b.length;
        int length = "2".length();

        if(delimiter != null) {
            length += delimiter.length();
        }

        StringBuilder sb = new StringBuilder(size * length);
        for (int i = 0; i < b.length; i++) {
        	if (delimiter != null && sb.length() > 0) {
        		sb.append(delimiter);
        	}
            // Masking before the shift drops sign extension: for -1, (0xFF & 0xF0) >>> 4 is 15,
            // giving 'F'.
            sb.append(hexDigits[(b[i] & 0xf0) >>> 4]);
            sb.append(hexDigits[b[i] & 0x0f]);
        }

        return sb.toString();
    }

    /*
    * 计算File的sha1 byte[]
    */
    public static String sha1(File file) {
        FileInputStream inputStream = null;
        byte[] bytes = null;

        try {
            inputStream = new FileInputStream(file);
            bytes = DigestUtils.get(inputStream, "SHA-1");
            return toHexString(bytes, "");
         } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(inputStream);
        }
    }
    private CommonUtils() {
    }
}
