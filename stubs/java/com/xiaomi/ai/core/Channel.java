// Stand-in for the maker's engine SDK com.xiaomi.ai.core.Channel: one way of reaching a speech
// engine (cloud, offline service). It keeps the config, client info, auth and listener, builds the
// init event (Settings.GlobalConfig with the client info) and records the connection trace.
package com.xiaomi.ai.core;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ai.api.Settings;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Event;
import com.xiaomi.ai.api.common.Message;
import com.xiaomi.ai.auth.AuthProvider;
import com.xiaomi.ai.error.AivsError;
import com.xiaomi.ai.track.TrackData;

public abstract class Channel {
    protected AivsConfig mAivsConfig;
    protected AuthProvider mAuthProvider;
    protected ChannelListener mListener;
    protected TrackData mTrackData;
    protected Object mTrackInfo;
    protected int mAuthType;
    protected Settings.ClientInfo mClientInfo;

    public Channel(AivsConfig aivsConfig, Settings.ClientInfo clientInfo, int authType, ChannelListener listener) {
        mAivsConfig = aivsConfig;
        mClientInfo = clientInfo;
        mAuthType = authType;
        mListener = listener;
    }

    public Channel(AivsConfig aivsConfig, Settings.ClientInfo clientInfo, AuthProvider authProvider, ChannelListener listener) {
        mAivsConfig = aivsConfig;
        mClientInfo = clientInfo;
        mAuthProvider = authProvider;
        mListener = listener;
    }

    public ChannelListener getListener() {
        return mListener;
    }

    /** Connects; true when the engine answered that it is connected. */
    public boolean start() {
        return startConnect(true);
    }

    public Message getInitEvent() {
        Settings.GlobalConfig config = new Settings.GlobalConfig();
        config.setClientInfo(mClientInfo);
        return APIUtils.buildEvent(config);
    }

    public void addTrackProcess(ObjectNode process) {
        if (mTrackData == null) {
            return;
        }
        synchronized (mTrackData) {
            ObjectNode node = mTrackData.getJsonNode();
            ArrayNode list = node.has("sdk.process") ? (ArrayNode) node.get("sdk.process") : node.putArray("sdk.process");
            list.add(process);
        }
    }

    public void updateTrack(String key, String value) {
        if (mTrackData != null) {
            mTrackData.set(key, value);
        }
    }

    public void updateTrackTimestamp(String key, long timestamp) {
        if (mTrackData != null) {
            mTrackData.set(key, timestamp);
        }
    }

    public abstract String getChannelType();

    public abstract int getType();

    public abstract AivsError getError();

    public abstract boolean isConnected();

    protected abstract boolean startConnect(boolean resetContext);

    public abstract boolean postEvent(EventWrapper eventWrapper);

    public abstract boolean postEvent(Event event);

    public abstract boolean postData(byte[] data);

    public abstract boolean postData(byte[] data, int offset, int length);

    public abstract int getFailureCode();

    public abstract int getErrorCode();

    public abstract void stop();
}
