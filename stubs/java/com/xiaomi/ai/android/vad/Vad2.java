// Stand-in for the maker's Android SDK voice activity detector com.xiaomi.ai.android.vad.Vad2.
// It reads 16-bit little-endian PCM in 10 ms frames (160 samples at 16 kHz); a frame is voice when
// its mean absolute amplitude passes a threshold. checkVad answers true once at least minVoice
// voice frames were heard and then minSil silent frames in a row: the end of speech.
package com.xiaomi.ai.android.vad;

public class Vad2 {
    private static final int FRAME_SAMPLES = 160;
    private static final int THRESHOLD = 500;

    private final int mMinVoice;
    private final int mMinSil;
    private int mVoiceFrames;
    private int mSilFrames;
    private int mPending;
    private long mPendingSum;
    private boolean mInited;

    public Vad2(int minVoice, int minSil) {
        mMinVoice = minVoice;
        mMinSil = minSil;
    }

    public int init() {
        mVoiceFrames = 0;
        mSilFrames = 0;
        mPending = 0;
        mPendingSum = 0;
        mInited = true;
        return 0;
    }

    public boolean checkVad(byte[] pcm) {
        if (!mInited || pcm == null) {
            return false;
        }
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            mPendingSum += Math.abs(sample);
            if (++mPending == FRAME_SAMPLES) {
                boolean voice = mPendingSum / FRAME_SAMPLES > THRESHOLD;
                mPending = 0;
                mPendingSum = 0;
                if (voice) {
                    mVoiceFrames++;
                    mSilFrames = 0;
                } else if (mVoiceFrames >= mMinVoice) {
                    mSilFrames++;
                }
            }
        }
        return mVoiceFrames >= mMinVoice && mSilFrames >= mMinSil;
    }

    public void release() {
        mInited = false;
    }
}
