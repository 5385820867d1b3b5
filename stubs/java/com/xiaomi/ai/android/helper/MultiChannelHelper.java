// Stand-in for the maker's Android SDK com.xiaomi.ai.android.helper.MultiChannelHelper: uploads
// a recording through an Engine. The cloud stand-in is never reachable, so every upload ends in
// onError.
package com.xiaomi.ai.android.helper;

import com.xiaomi.ai.android.core.Engine;

public class MultiChannelHelper {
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
        callback.onError(Engine.ERROR_NETWORK_DISCONNECTED + ": upload of " + info.requestId + " failed, network disconnected");
    }
}
