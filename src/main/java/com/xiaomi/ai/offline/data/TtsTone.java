/*
 * Holds a text-to-speech voice choice as a mutable pair of vendor and speaker strings; the
 * constructor takes the vendor first, then the speaker.
 */
package com.xiaomi.ai.offline.data;

public class TtsTone {
    private String speaker;
    private String vendor;

    public TtsTone(String vendor, String speaker) {
        this.vendor = vendor;
        this.speaker = speaker;
    }

    public String getSpeaker() {
        return this.speaker;
    }

    public String getVendor() {
        return this.vendor;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }
}
