// Stand-in for the maker's Android SDK: the capability an Engine tells of its cloud connection.
package com.xiaomi.ai.android.capability;

public abstract class ConnectionCapability extends Capability {
    public void onConnected() {
    }

    public void onDisconnected() {
    }

    public void onDetectWeakNetwork(String weakNetwork) {
    }

    public String onGetSSID() {
        return null;
    }

    public void onPingTimeout() {
    }
}
