/*
 * Keeps one process-wide instance that holds a list of listeners and registers ConnectivityManager
 * callbacks for networks with internet access over Wi-Fi or cellular. When a Wi-Fi request's
 * callback reports a network available, every listener in the list at that moment is called, on
 * the thread ConnectivityManager delivers callbacks on. Listeners can be added before or after
 * registerNetworkCallback, since the callback reads the list each time it fires.
 */
package com.xiaomi.ai.baselibrary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the network through ConnectivityManager and tells its listeners when a network of the
 * registered kind becomes available.
 */
public class NetworkConnectListenerUtils {

    public enum NetworkCallbackType {
        WIFI, CELLULAR
    }

    public interface WifiConnectNotificationListener {
        void onWifiConnectNotification();
    }

    /**
     * volatile lets the double-checked locking in getInstance publish the instance safely to other
     * threads.
     */
    private static volatile NetworkConnectListenerUtils sInstance;
    /**
     * Copy-on-write lets the callback thread iterate while another thread adds; the same listener
     * added twice is called twice.
     */
    private final List<WifiConnectNotificationListener> mWifiListeners = new CopyOnWriteArrayList<>();

    private NetworkConnectListenerUtils() {
    }

    public static NetworkConnectListenerUtils getInstance() {
        if (sInstance == null) {
            synchronized (NetworkConnectListenerUtils.class) {
                if (sInstance == null) {
                    sInstance = new NetworkConnectListenerUtils();
                }
            }
        }
        return sInstance;
    }

    public NetworkConnectListenerUtils registerWifiConnectNotificationListener(WifiConnectNotificationListener listener) {
        mWifiListeners.add(listener);
        return this;
    }

    public void registerNetworkCallback(Context context, NetworkCallbackType type) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the service nothing is registered and no listener is ever called.
        if (connectivityManager == null) {
            return;
        }
        int transport = type == NetworkCallbackType.WIFI
                ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR;
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(transport)
                .build();
        // Each call registers one more callback, so calling it twice for WIFI calls each listener
        // twice per available network.
        connectivityManager.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                if (type == NetworkCallbackType.WIFI) {
                    for (WifiConnectNotificationListener listener : mWifiListeners) {
                        listener.onWifiConnectNotification();
                    }
                }
            }
        });
    }
}
