// Stand-in for the maker's SDK trace record com.xiaomi.ai.track.TrackData: a JSON object of
// named values; finishTrack ends the record (nothing is sent anywhere).
package com.xiaomi.ai.track;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class TrackData {
    private final ObjectNode mNode = new ObjectMapper().createObjectNode();

    public TrackData(Object trackInfo) {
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

    public void finishTrack() {
    }
}
