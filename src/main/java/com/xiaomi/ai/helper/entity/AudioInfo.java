/*
 * Carries one audio packet: its raw bytes and its id, which RejectionProcessor.receiveAudio passes
 * together to the cacher. Both fields stay at their defaults, null and 0, when the no-argument
 * constructor is used.
 */
package com.xiaomi.ai.helper.entity;

public class AudioInfo {
    private byte[] audioData;
    private int packetId;

    public AudioInfo() {
    }

    public AudioInfo(int packetId, byte[] audioData) {
        this.packetId = packetId;
        this.audioData = audioData;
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
