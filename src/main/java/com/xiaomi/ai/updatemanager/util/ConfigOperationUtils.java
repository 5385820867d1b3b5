/*
 * Reads a properties file from the app's assets and looks up single keys in it. A file that can't
 * be read gives "" for every key. A key absent from a loaded file gives null, as
 * Properties.getProperty does.
 */
package com.xiaomi.ai.updatemanager.util;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.ai.baselibrary.utils.log.SmartLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigOperationUtils {
    private static final String TAG = "AiSmartLog_ConfigOperationUtils";

    /**
     * Returns null for a null or empty name or when the asset can't be opened; if loading fails
     * after opening, the partly filled Properties is returned.
     */
    public static Properties getProperties(Context context, String fileName) {
        if (context == null || fileName == null || TextUtils.isEmpty(fileName)) {
            SmartLog.d(TAG, "parameter error !");
            return null;
        }
        Properties properties = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
            properties = new Properties();
            properties.load(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return properties;
    }

    public static String getPropertiesForName(Context context, String fileName, String key) {
        return getPropertiesForName(getProperties(context, fileName), key);
    }

    public static String getPropertiesForName(Properties properties, String key) {
        // Only a null Properties maps to ""; a missing key still yields null.
        return properties !=null ? properties.getProperty(key): "";
    }

    private ConfigOperationUtils() {
    }
}
