/*
 * Carries one audio packet, its id and raw bytes, which EosProcessor.receiveAudio hands to the
 * audio cache; the byte array is stored as passed, not copied.
 */
package com.xiaomi.ai.eos.entity;

public class AudioInfo {
    private int packetId;
    private byte[] audioData;
    public AudioInfo(int packetId, byte[] audioData) {
        this.packetId = packetId;
        this.audioData = audioData;
    }

    public AudioInfo() {
    }

    public byte[] getAudioData() {
        return audioData;
    }

    public int getPacketId() {
        return packetId;
    }

    public void setAudioData(byte[] audioData) {
        this.audioData = audioData;
    }

    public void setPacketId(int packetId) {
        this.packetId = packetId;
    }
}
