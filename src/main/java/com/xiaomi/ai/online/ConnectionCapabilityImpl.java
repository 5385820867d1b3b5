/*
 * Relays the engine's connection callbacks to an OnlineConnectionResultListener: connected,
 * disconnected, ping timeout and weak network. Each callback is skipped when the listener is null,
 * and all but the weak-network callback are also logged.
 */
package com.xiaomi.ai.online;

import com.xiaomi.ai.android.capability.ConnectionCapability;
import com.xiaomi.ai.offline.log.SLogger;

public class ConnectionCapabilityImpl extends ConnectionCapability {
    private static final String TAG = "ConnectionCapImpl";
    private final OnlineEngine.OnlineConnectionResultListener mListener;

    public ConnectionCapabilityImpl(OnlineEngine.OnlineConnectionResultListener
                                            listener) {
        this.mListener = listener;
    }

    @Override
    public void onConnected() {
        SLogger.i(TAG, "onConnected");
        if (mListener != null) {
            mListener.onConnected();
        }
    }

    @Override
    public void onDetectWeakNetwork(String weakNetwork) {
        // Weak-network reports are forwarded without a log line, unlike the other three connection
        // events.
        if (mListener != null) {
            mListener.onDetectWeakNetwork(weakNetwork);
        }
    }

    @Override
    public void onDisconnected() {
        SLogger.i(TAG, "onDisconnected");
        if (mListener != null) {
            mListener.onDisconnected();
        }
    }

    @Override
    public String onGetSSID() {
        // No SSID is supplied to the engine; this always returns null.
        return null;
    }

    @Override
    public void onPingTimeout() {
        SLogger.i(TAG, "onPingTimeout");
        if (mListener != null) {
            mListener.onPingTimeout();
        }
    }
}
