// Stand-in for the maker's Android SDK com.xiaomi.ai.android.helper.MultiChannelHelper: uploads
// a recording through an Engine. The cloud stand-in is never reachable, so every upload ends in
// onError; what was handed over is kept in memory (getUploads), as the analytics stand-in keeps
// its events.
package com.xiaomi.ai.android.helper;

import com.xiaomi.ai.android.core.Engine;

import java.util.ArrayList;
import java.util.List;

public class MultiChannelHelper {
    private static final List<String> sUploads = new ArrayList<>();

    public interface MultiChannelCallback {
        void onSuccess(String result);

        void onError(String error);
    }

    public MultiChannelHelper(Engine engine) {
    }

    public void uploadData(AsrInfo info, byte[] data, int channel, int bits, int rate, MultiChannelCallback callback) {
        if (callback == null) {
            return;
        }
        if (info == null || data == null) {
            callback.onError("invalid argument");
            return;
        }
        synchronized (sUploads) {
            sUploads.add(info.requestId + " " + data.length + " bytes " + channel + "ch " + bits + "bit " + rate + "Hz");
        }
        callback.onError(Engine.ERROR_NETWORK_DISCONNECTED + ": upload of " + info.requestId + " failed, network disconnected");
    }

    /** "REQUEST_ID N bytes 1ch 16bit 16000Hz" for each recording handed over so far. */
    public static List<String> getUploads() {
        synchronized (sUploads) {
            return new ArrayList<>(sUploads);
        }
    }
}
