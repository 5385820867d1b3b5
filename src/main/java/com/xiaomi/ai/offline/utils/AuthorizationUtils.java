/*
 * Builds one shared AIVS Engine for getting authorization, configured from an assets properties
 * file. The constructor picks debug or release credential keys by comparing the SHA-1 digest of
 * the app's first signing certificate with a fixed digest. It fills an AivsConfig from those keys
 * and creates the Engine in one of two modes chosen by the authType property. getInstance creates
 * the instance on first use; getAuthorization and getEngine then read the Engine and return null
 * when construction stopped early.
 */
package com.xiaomi.ai.offline.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.text.TextUtils;

import com.xiaomi.ai.android.core.Engine;
import com.xiaomi.ai.api.Settings;
import com.xiaomi.ai.core.AivsConfig;
import com.xiaomi.ai.offline.log.SLogger;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Properties;

public class AuthorizationUtils {
    private static final String TAG = "AuthorizationUtils";
    private static final String CONFIG_NAME = "authenticationConfig.properties";
    private static final String AUTH_TYPE = "authType";
    private static final String APP_ANONYMOUS = "AppAnonymous";
    private static final String ANONYMOUS_CLIENT_ID ="AnonymousClientId";
    private static final String ANONYMOUS_APIKEY = "AnonymousApikey";
    private static final String ANONYMOUS_SIGN_SECRET = "AnonymousSignSecret";
    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static AuthorizationUtils sInstance = null;

    private Engine mEngine;

    /**
     * Digest that isTestAPP compares with the SHA-1 of the first signing certificate; a match
     * selects the debug credentials.
     */
    private static final byte[] debugSHA1 = new byte[] {
            0x27, 0x19, 0x6E, 0x38, 0x6B, (byte) 0x87, 0x5E, 0x76,
            (byte) 0xAD, (byte) 0xF7, 0x00, (byte) 0xE7, (byte) 0xEA, (byte) 0x84, (byte) 0xE4, (byte) 0xC6,
            (byte) 0xEE, (byte) 0xE3, 0x3D, (byte) 0xFA
    };

    private AuthorizationUtils(Context context, int env) {

        AivsConfig config = new AivsConfig();
        Properties properties = getProperties(context, CONFIG_NAME);
        // Without the properties file mEngine stays null. getAuthorization and getEngine then
        // return null for this instance, which getInstance keeps reusing.
        if (properties == null) {
            SLogger.e(TAG, "properties is null!");
            return;
        }

        // Prefix for property keys: on a matching signature the client id is read from
        // "debugAnonymousClientId", otherwise from "releaseAnonymousClientId". A missing key
        // yields null for that config entry.
        String testOrRelease;
        if (isTestAPP(context)) {
            testOrRelease = "debug";
        } else {
            testOrRelease = "release";
        }

        config.putString("auth.client_id",
                properties.getProperty(testOrRelease + ANONYMOUS_CLIENT_ID));
        config.putString("auth.anonymous.api_key",
                properties.getProperty(testOrRelease + ANONYMOUS_APIKEY));
        config.putString("auth.anonymous.sign_secret",
                properties.getProperty(testOrRelease + ANONYMOUS_SIGN_SECRET));
        config.putInt("aivs.env", env);
        config.putBoolean("tts.enable_internal_player", false);

        // Only an exact authType of AppAnonymous selects the first creation mode; any other value,
        // or a missing authType, selects the second.
        if (TextUtils.equals(properties.getProperty(AUTH_TYPE), APP_ANONYMOUS)) {
            mEngine = Engine.create(context,
                    config, new Settings.ClientInfo(),
                    5);

        } else {
            mEngine = Engine.create(context,
                    config, new Settings.ClientInfo(),
                    6);
        }
    }

    /**
     * The context and env of the first call fix the instance; later calls return it unchanged
     * whatever env they pass.
     */
    public static AuthorizationUtils getInstance(Context context, int env) {
        if (sInstance == null) {
            sInstance = new AuthorizationUtils(context, env);
        }
        return sInstance;
    }

    /**
     * get properties from assets
     *
     * @param context  context
     * @param fileName asset file name
     * @return Properties
     */
    public static Properties getProperties(Context context, String fileName) {
        InputStream in = null;
        Properties props = null;
        // A null context, or a null or empty name, gives null without touching assets.
        if (null == context || null == fileName || TextUtils.isEmpty(fileName)) {
            SLogger.e(TAG, "getProperties: parameter error !");
            return null;
        }
        // If opening the asset fails, props stays null. If loading fails after that, the
        // Properties object is returned holding whatever was read.
        try {
            in = context.getAssets().open(fileName);
            props = new Properties();
            props.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return props;
    }

    /**
     * Only the first APK content signer is hashed. A missing package, missing SHA-1 support or no
     * signers all give false.
     */
    private static boolean isTestAPP(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pis = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNING_CERTIFICATES);
            SigningInfo sI = pis.signingInfo;
            Signature[] ss = sI.getApkContentsSigners();
            if (ss != null && ss.length > 0) {
                byte[] buffer = ss[0].toByteArray();
                MessageDigest sha1 = MessageDigest.getInstance("SHA1");
                return Arrays.equals(sha1.digest(buffer), debugSHA1);
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Renders each byte as two lowercase hex digits, masking with 0xFF so negative bytes print
     * correctly: {0x0A, (byte) 0xFF} gives "0aff". Null input gives null.
     */
    public static String toHexString(byte[] b) {
        if (b == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toString(b[i] & 0xFF, 16);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Delegates to the Engine, or gives null when none was created.
     */
    public String getAuthorization() {
        if (mEngine == null) {
            return null;
        } else {
            return mEngine.getAuthorization();
        }
    }

    public Engine getEngine() {
        if (mEngine == null) {
            return null;
        } else {
            return mEngine;
        }
    }
}
