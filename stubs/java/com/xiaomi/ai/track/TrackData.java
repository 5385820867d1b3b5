// Stand-in for the maker's SDK trace record com.xiaomi.ai.track.TrackData: a JSON object of
// named values that the owner closes with finishTrack.
package com.xiaomi.ai.track;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class TrackData {
    private final Object mTrackInfo;
    private final ObjectNode mNode = new ObjectMapper().createObjectNode();
    private volatile boolean mFinished;

    public TrackData(Object trackInfo) {
        mTrackInfo = trackInfo;
    }

    public synchronized void set(String key, String value) {
        mNode.put(key, value);
    }

    public synchronized void set(String key, long value) {
        mNode.put(key, value);
    }

    public ObjectNode getJsonNode() {
        return mNode;
    }

    public Object getTrackInfo() {
        return mTrackInfo;
    }

    public void finishTrack() {
        mFinished = true;
    }

    public boolean isFinished() {
        return mFinished;
    }
}
