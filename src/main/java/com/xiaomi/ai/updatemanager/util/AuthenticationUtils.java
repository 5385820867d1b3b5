/*
 * Loads anonymous credentials from an asset properties file and uses them to build one engine that
 * produces an authorization string. The constructor picks "debug" or "release" keys by comparing
 * the SHA1 of the app's first signing certificate with a stored digest. It then creates the engine
 * on a worker thread and blocks until that finishes. initAuthenticationEngine later asks the
 * engine for the authorization off the caller's thread, stores it and reports to a listener. Until
 * that has run, getAuthorization returns "".
 */
package com.xiaomi.ai.updatemanager.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.xiaomi.ai.android.core.Engine;
import com.xiaomi.ai.api.Settings;
import com.xiaomi.ai.baselibrary.utils.ThreadUtils;
import com.xiaomi.ai.baselibrary.utils.log.SmartLog;
import com.xiaomi.ai.core.AivsConfig;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class AuthenticationUtils {
    private static final String TAG = "AiSmartLog_AuthenticationUtils";
    private static final String CONFIG_NAME = "authenticationConfig.properties";
    private static final String ANONYMOUS_CLIENT_ID = "AnonymousClientId";
    private static final String ANONYMOUS_APIKEY = "AnonymousApikey";
    private static final String ANONYMOUS_SIGN_SECRET = "AnonymousSignSecret";
    private static AuthenticationUtils instance;
    private Engine mEngine;
    /**
     * Starts empty so getAuthorization returns "" before finishAuthorization has stored a value;
     * it is written on a worker thread.
     */
    private String authorization = "";
    // SHA1 of the debug signing certificate
    private static final byte[] debugSHA1 = new byte[]{39, 25, 110, 56, 107, -121, 94, 118, -83, -9, 0, -25, -22, -124, -28, -58, -18, -29, 61, -6};

    /**
     * With a null context no engine is built, so mEngine stays null and every later
     * finishAuthorization reports false.
     */
    private AuthenticationUtils(Context content) {
        if (content == null) {
            SmartLog.i(TAG, "content is empty!");
            return;
        }
        Properties authenticationConfig = ConfigOperationUtils.getProperties(content, CONFIG_NAME);
        String config = "release";
        // The mode is a key prefix: for a debug-signed app the client id is read from
        // "debugAnonymousClientId", otherwise from "releaseAnonymousClientId".
        if (isTestAPP(content)) config = "debug";

        AivsConfig aivsConfig = new AivsConfig();
        aivsConfig.putInt("aivs.env", 0);
        aivsConfig.putBoolean("tts.enable_internal_player", false);
        aivsConfig.putString("auth.client_id", ConfigOperationUtils.getPropertiesForName(authenticationConfig,
                config + ANONYMOUS_CLIENT_ID));
        aivsConfig.putString("auth.anonymous.api_key", ConfigOperationUtils.getPropertiesForName(authenticationConfig,
                config + ANONYMOUS_APIKEY));
        aivsConfig.putString("auth.anonymous.sign_secret", ConfigOperationUtils.getPropertiesForName(authenticationConfig,
                config + ANONYMOUS_SIGN_SECRET));

        // future.get blocks the constructing thread until Engine.create returns, so getInstance
        // does not return before the engine exists or creation has failed.
        Future future = ThreadUtils.getInstance().executeAsyncRun(
                () -> Engine.create(content, aivsConfig, new Settings.ClientInfo(), 6));
        try {
            mEngine = (Engine) future.get();
            if (mEngine == null) {
                SmartLog.e(TAG, "mEngine create failed !");
            }
        } catch (ExecutionException e) {
            SmartLog.e(TAG, "mEngine create failed: " + e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching InterruptedException cleared, so callers
            // can still see the interruption.
            Thread.currentThread().interrupt();
            SmartLog.e(TAG, "mEngine create interrupted: " + e);
        }
    }

    public interface AuthorizationListener {
        void onAuthorizationFinish(boolean value);
    }

    /**
     * Only the first call builds the instance, so the context passed then decides the
     * configuration and later contexts are ignored, even if that first one was null.
     */
    public static AuthenticationUtils getInstance(Context content) {
        if (instance == null) {
            instance = new AuthenticationUtils(content);
        }
        return instance;
    }

    /**
     * Any failure, or an app with no signers, yields false, which selects the release keys.
     */
    private static boolean isTestAPP(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
            Signature[] signatures = packageInfo.signingInfo.getApkContentsSigners();
            if (signatures != null && signatures.length > 0) {
                byte[] toSign = signatures[0].toByteArray();
                MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
                byte[] sha1 = messageDigest.digest(toSign);
                return Arrays.equals(sha1, debugSHA1);
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        return false;
    }

    /**
     * Runs on a worker thread; the listener gets false when there is no engine or the returned
     * authorization is null or empty, and a null listener only means the value is stored.
     */
    private void finishAuthorization(AuthorizationListener listener) {
        if (mEngine == null) {
            SmartLog.e(TAG, "engine is empty!");
            if (listener != null) listener.onAuthorizationFinish(false);
            return;
        }
        authorization = mEngine.getAuthorization();
        if (listener != null) {
            boolean value = true;
            if (!(authorization != null && !TextUtils.isEmpty(authorization))) {
                value = false;
                SmartLog.i(TAG, "authorization failed!");
            } else SmartLog.i(TAG, "authorization success !");
            listener.onAuthorizationFinish(value);
        }
    }

    /**
     * Returns "" rather than null, so callers need only an emptiness check.
     */
    public String getAuthorization() {
        if (!(authorization == null || TextUtils.isEmpty(authorization))) {
            SmartLog.d(TAG, "authorization available");
            return authorization;
        }
        return "";
    }

    /**
     * Returns at once; the outcome arrives only through the listener, and only after that is
     * getAuthorization meaningful.
     */
    public void initAuthenticationEngine(AuthorizationListener listener) {
        ThreadUtils.getInstance().executeAsyncRun(() -> finishAuthorization(listener));
    }
}
