// Stand-in for the maker's engine SDK com.xiaomi.ai.core.ChannelListener: what a channel tells
// its owner.
package com.xiaomi.ai.core;

import com.xiaomi.ai.error.AivsError;
import com.xiaomi.ai.track.TrackData;

public interface ChannelListener {
    void onConnected(Channel channel);

    void onDisconnected(Channel channel);

    void onInstruction(Channel channel, InstructionWrapper instruction);

    void onBinaryMessage(Channel channel, byte[] data);

    void onSetTrackData(Channel channel, TrackData trackData);

    void onError(Channel channel, AivsError error);
}
