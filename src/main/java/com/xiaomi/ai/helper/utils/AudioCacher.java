/*
 * Turns a stream of numbered segments of raw 16-bit PCM bytes into per-frame FFT and filter-bank
 * feature rows, then hands out fixed-size feature matrices covering a range of segments.
 * cacheAudio stores each segment. Every segment except the start one first waits until the
 * previous segment has been processed, then joins the earlier segments' unconsumed tail bytes with
 * the new bytes and slides a frame window over them. Frames are appended to two parallel lists in
 * segment order, while maps record for each segment its state, the last frame index reached, how
 * many of its bytes frames have consumed and which segment the next one must prepend bytes from.
 * getFeatureByVadEnd polls those maps until both boundary segments are done, then slices the
 * lists, padding or truncating to a fixed row count. An invalid segment or a wait timeout sets an
 * abandon flag that nothing here clears, which stops all further caching and feature retrieval.
 */
package com.xiaomi.ai.helper.utils;

import com.google.gson.JsonObject;
import com.xiaomi.ai.helper.audio.ExtractFeatureFromByteStream;
import com.xiaomi.ai.helper.entity.FeatureEntity;
import com.xiaomi.ai.helper.entity.FeatureStreamEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance holds the state of a single stream; nothing here removes entries, so its maps and
 * lists grow for the life of the instance.
 */
public class AudioCacher {
    private static final Logger LOGGER = LoggerFactory.getLogger(AudioCacher.class);

    /**
     * Frame length and hop are byte counts because they index the byte arrays directly, so the
     * defaults of 512 and 256 bytes give frames of 256 samples that overlap by half.
     */
    private int frameSize;
    private int frameShift;
    /**
     * featureX is the row count of every returned matrix and featureY the width of each FFT row;
     * filter-bank rows are fixed at 40 wide.
     */
    private int featureX;
    private int featureY;
    /**
     * Only the segment with this id is extracted without waiting for a predecessor; lower ids are
     * rejected as broken.
     */
    private int startSeqId;
    /**
     * Milliseconds, compared against System.currentTimeMillis differences in both wait loops.
     */
    private int timeout;

    /**
     * Once true, nothing in this class sets it back, so the instance refuses all later audio and
     * feature requests; status then holds the enum name of the cause that is reported to callers.
     */
    private volatile boolean abandon = false;
    private volatile String status = "";

    /**
     * Raw bytes of every accepted segment, kept because a later merge re-reads the tail of earlier
     * segments that frames have not yet covered.
     */
    private Map<Integer, byte[]> seqId2audioMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Parallel lists with one entry per extracted frame, appended in segment order; the same index
     * in both lists refers to the same frame.
     */
    private List<float[]> featureFftList = new ArrayList<>();
    private List<float[]> featureFbankList = new ArrayList<>();
    /**
     * For each segment, the list index of the last frame that exists once that segment is
     * processed, or -1 if no frame exists yet.
     */
    private Map<Integer, Integer> seqId2featureIndexMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * For each segment, the last byte index already consumed by frames; the bytes after it still
     * wait for a frame, and -1 means none were consumed.
     */
    private Map<Integer, Integer> seqId2cutIndexMap = Collections.synchronizedMap(new HashMap<>());
    private Map<Integer, SeqIdState> seqId2StateMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * Maps a segment id to the earliest segment whose leftover bytes it must prepend; the entry is
     * written when the previous segment finishes, so its presence signals that the predecessor is
     * done.
     */
    private Map<Integer, Integer> seqId2PrefixSeqIdMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * Each instance has its own, so release() frees only this instance's extractor.
     */
    private ExtractFeatureFromByteStream extractFeatureFromByteStream;

    /**
     * Ids with no entry read as UNKNOWN, and only FINISHED lets a later segment proceed.
     */
    private enum SeqIdState {UNKNOWN, BROKEN, PROCESSING, FINISHED, TIMEOUT;}

    public AudioCacher() {
        // The ConfigUtil defaults are read at construction, so changing them later does not affect
        // this instance.
        this(ConfigUtil.frame_size,
                ConfigUtil.frame_shift,
                ConfigUtil.frame_count,
                ConfigUtil.feature_dim,
                ConfigUtil.start_sid,
                ConfigUtil.feature_timeout);

        // init the features extracted model
        if (extractFeatureFromByteStream != null) {
            extractFeatureFromByteStream.release();
        }
        extractFeatureFromByteStream = new ExtractFeatureFromByteStream();
        // warm up the extractor with a sample frame
        int[] shorts = new int[]{37, 32, 74, 52, 52, 0, -98, -169, -200, -136, -49, 4, 63, 57, 12, -7, -82, -112, -113, -108, -73, -40, -51, -66, -96, -90, -100, -177, -224, -322, -401, -349, -375, -446, -332, -274, -193, -170, -161, -170, -118, 0, 22, 16, 134, 165, 153, 188, 156, 154, 137, 95, 95, 101, 100, 106, 103, 160, 145, 76, 106, 100, 117, 138, 116, 164, 232, 228, 194, 162, 202, 203, 196, 232, 258, 268, 296, 260, 223, 206, 180, 163, 177, 215, 251, 266, 349, 409, 421, 441, 464, 467, 491, 213, -498, -1036, -1152, -1298, -1473, -1455, -1091, -752, -605, -711, -924, -814, -555, -506, -489, -254, 24, 275, 413, 541, 527, 333, 177, 32, -106, -230, -312, -159, 167, 279, 207, -7, -101, -106, -216, -370, -335, -134, 108, 170, 154, 207, 231, 265, 213, 85, 19, 52, 167, 295, 413, 518, 503, 409, 388, 283, 98, 16, 55, 175, 257, 214, 155, 209, 260, 179, -32, -110, -100, -96, -48, 34, 98, 215, 244, 191, 109, 8, -18, -4, 49, 114, 84, 85, 115, 91, 55, -21, -107, -109, -124, -121, -139, -144, -99, -55, -72, -116, -223, -290, -397, -482, -406, -388, -325, -226, -202, -144, -163, -147, -185, -125, -38, 40, 54, 152, 119, 160, 194, 132, 116, 80, 38, 27, 41, 68, 115, 167, 188, 130, 125, 162, 117, 152, 150, 144, 172, 206, 177, 167, 142, 211, 127, 162, 163, 135, 126, 175, 174, 145, 181, 82, 160, 150, 193, 145, 280, 280, 347, 327, 397, 339};
        // The returned features are discarded, so the warm-up adds nothing to the lists or maps.
        extractFeatureFromByteStream.getFeatureStream(shorts);
    }

    public AudioCacher(int frameSize, int frameShift, int featureX, int featureY, int startSeqId, int timeout) {
        this.frameSize = frameSize;
        this.frameShift = frameShift;
        this.featureX = featureX;
        this.featureY = featureY;
        this.startSeqId = startSeqId;
        this.timeout = timeout;

        if (extractFeatureFromByteStream != null) {
            extractFeatureFromByteStream.release();
        }
        extractFeatureFromByteStream = new ExtractFeatureFromByteStream();
    }

    // convert byte[] to int[]
    private static int[] byte2int(byte[] samples) {
        int[] shorts = new int[samples.length / 2];
        // An odd trailing byte is dropped because both the array size and the loop bound count
        // whole pairs; the high byte keeps its sign through the shift while the low byte is masked
        // to 0..255, so bytes 0xFF,0xFF give -1 and 0x34,0x12 give 4660.
        for (int i = 0, j = 0; i < samples.length - 1; i += 2, ++j) {
            // combine two bytes into one little-endian sample
            shorts[j] = (samples[i] & 255) | (samples[i + 1] << 8);
        }
        return shorts;
    }

    // convert byte stream to features model
    private FeatureStreamEntity byte2Features(byte[] samples) {
        int[] shorts = byte2int(samples);
        return extractFeatureFromByteStream.getFeatureStream(shorts);
    }

    // convert bytes to features model
    private void extractFeature(int seqId, byte[] audioInfos) {
        LOGGER.debug("rejection extractFeature first seqId, seqId:{}, audioInfos.length:{}", seqId, audioInfos.length);
        int beginPos = 0;
        int endPos = 0;
        // Audio shorter than one frame yields no frames, and the -1 cut index leaves all its bytes
        // for the next segment.
        if (audioInfos.length >= frameSize) {
            // The strict comparison skips a frame that would end exactly at the array end; with
            // 1000 bytes, frames start at 0 and 256, the loop stops at 512, and bytes 512..999 are
            // left over.
            for (beginPos = 0; (beginPos + frameSize) < audioInfos.length; beginPos += frameShift) {
                endPos = beginPos + frameSize;
                // convert byte stream to features model
                FeatureStreamEntity featureStreamEntity = byte2Features(
                        Arrays.copyOfRange(audioInfos, beginPos, endPos));

                float[] feature_fft = featureStreamEntity.getFftFeature();
                float[] feature_fbank = featureStreamEntity.getFbankFeature();
                featureFftList.add(feature_fft);
                featureFbankList.add(feature_fbank);
            }
            // The next segment will start its merge from this one because this segment's tail is
            // not yet covered by frames.
            seqId2PrefixSeqIdMap.put(seqId + 1, seqId);
            // beginPos is the first frame start not taken, so the cut index marks the byte just
            // before it, 511 in the 1000-byte example.
            seqId2cutIndexMap.put(seqId, beginPos - 1);
        } else {
            seqId2PrefixSeqIdMap.put(seqId + 1, seqId);
            seqId2cutIndexMap.put(seqId, -1);
        }
        // Recorded after appending, so it points at this segment's last frame, which
        // getFeatureSegment later uses as a slice boundary.
        seqId2featureIndexMap.put(seqId, featureFftList.size() - 1);
        // FINISHED is set last, so a waiting successor finds the prefix and cut entries already
        // written.
        seqId2StateMap.put(seqId, SeqIdState.FINISHED);
    }

    // merge features model
    private void extractFeature(int seqIdFrom, int seqIdTo, byte[] audioInfos) {
        List<Byte> byteList = new ArrayList<>();
        Map<Integer, Integer> seqId2LengthMap = new HashMap<>();
        for (int i = seqIdFrom; i < seqIdTo; i++) {
            byte[] audio = seqId2audioMap.get(i);
            int cutIndex = seqId2cutIndexMap.get(i);
            int beginIndex = cutIndex + 1;
            for (int j = beginIndex; j < audio.length; j++) {
                byteList.add(audio[j]);
            }
            // Each segment's contributed length lets the byte offset where framing stopped be
            // mapped back to a segment below.
            seqId2LengthMap.put(i, audio.length - beginIndex);
        }
        for (int i = 0; i < audioInfos.length; i++) {
            byteList.add(audioInfos[i]);
        }
        seqId2LengthMap.put(seqIdTo, audioInfos.length);

        int beginPos;
        int endPos = 0;
        if (byteList.size() >= frameSize) {
            // convert byte stream to features model
            Byte[] audio_tmp = byteList.toArray(new Byte[byteList.size()]);
            for (beginPos = 0; (beginPos + frameSize) < audio_tmp.length; beginPos += frameShift) {
                endPos = beginPos + frameSize;
                FeatureStreamEntity featureStreamEntity = byte2Features(
                        Arrays.copyOfRange(audio_tmp, beginPos, endPos));

                float[] feature_fft = featureStreamEntity.getFftFeature();
                float[] feature_fbank = featureStreamEntity.getFbankFeature();
                featureFftList.add(feature_fft);
                featureFbankList.add(feature_fbank);
            }
            int lengthSum = 0;

            // Walks cumulative lengths to find the segment holding beginPos, advancing seqIdFrom
            // past segments whose bytes are fully consumed; e.g. a 488-byte tail from segment 1
            // plus 1000 new bytes from segment 2 give 1488 bytes, frames start up to 768, beginPos
            // is 1024, 488 is not above 1024 but 1488 is, so seqIdFrom becomes 2.
            for (int i = seqIdFrom; i <= seqIdTo; i++) {
                lengthSum += seqId2LengthMap.get(i);
                if (lengthSum > beginPos) {
                    break;
                }
                seqIdFrom++;
            }
            int lastCount = seqId2cutIndexMap.getOrDefault(seqIdFrom, -1);
            // Adds the offset of beginPos within that segment's tail to its old cut index; in the
            // example -1 + 1000 + 1024 - 1488 = 535, which leaves bytes 536..999 of segment 2,
            // exactly the 464 unframed bytes.
            seqId2cutIndexMap.put(seqIdFrom, lastCount + seqId2LengthMap.get(seqIdFrom) + beginPos - lengthSum);
            // Later segments in the range are wholly unconsumed.
            for (Integer i = seqIdFrom + 1; i <= seqIdTo; i++) {
                seqId2cutIndexMap.put(i, -1);
            }
            // The next segment must prepend from the segment that still holds unframed bytes.
            seqId2PrefixSeqIdMap.put(seqIdTo + 1, seqIdFrom);
        } else {
            // With too few bytes for a frame nothing is consumed, and the next segment inherits
            // this segment's start point so the whole accumulated tail carries forward.
            seqId2cutIndexMap.put(seqIdTo, -1);
            seqId2PrefixSeqIdMap.put(seqIdTo + 1, seqId2PrefixSeqIdMap.get(seqIdTo));
        }
        // When no frame was added this equals the previous segment's index, so a range between the
        // two yields zero real rows.
        seqId2featureIndexMap.put(seqIdTo, featureFftList.size() - 1);
        seqId2StateMap.put(seqIdTo, SeqIdState.FINISHED);
    }

    // judge the before bytes from the stream is ready
    private boolean prefixReady(int seqIdFront, int seqIdBehind) {
        // True only when every segment in [seqIdFront, seqIdBehind) is FINISHED; an empty range
        // counts as ready, and ids with no state fail as UNKNOWN.
        boolean ready = true;
        for (int i = seqIdFront; i < seqIdBehind; i++) {
            SeqIdState state = seqId2StateMap.getOrDefault(i, SeqIdState.UNKNOWN);
            if (!state.equals(SeqIdState.FINISHED)) {
                ready = false;
                break;
            }
        }
        return ready;
    }

    // transfer input data to features
    private void transfer2Feature(int seqId, byte[] audioInfos) {
        // Every segment other than the start one waits for its predecessor, which keeps frames
        // appended in segment order.
        if (seqId != startSeqId) {
            long startTime = System.currentTimeMillis();
            // The loop polls without sleeping and ends on abandon, on timeout or after extraction.
            while (true) {
                if (abandon) {
                    break;
                }
                long currentTime = System.currentTimeMillis();

                // Timing, sometimes may be time-out
                if (currentTime - startTime > timeout) {
                    LOGGER.error("transfer2Feature TIMEOUT: timeout wait seqId:{}, cost:{}, state:{}",
                            seqId - 1,
                            System.currentTimeMillis() - startTime,
                            seqId2StateMap.getOrDefault(seqId - 1, SeqIdState.UNKNOWN));
                    // A timeout marks this segment and abandons the whole stream, so later
                    // segments and feature requests fail at once.
                    seqId2StateMap.put(seqId, SeqIdState.TIMEOUT);
                    abandon = true;
                    status = SeqIdState.TIMEOUT.name();
                    break;
                }

                if (seqId2PrefixSeqIdMap.containsKey(seqId)) {
                    int seqIdFront = seqId2PrefixSeqIdMap.get(seqId);
                    // The check covers every segment whose tail will be merged, not just the
                    // direct predecessor.
                    if (prefixReady(seqIdFront, seqId)) {
                        extractFeature(seqIdFront, seqId, audioInfos);
                        break;
                    }
                }
            }
        } else {
            extractFeature(seqId, audioInfos);
        }
    }

    /**
     * Called once per numbered segment; it blocks the calling thread until the segment's frames
     * are extracted, the wait times out or the stream is abandoned.
     */
    public void cacheAudio(int seqId, byte[] audioInfos) {
        if (abandon) {
            return;
        }
        // An id below the start, a null array or an empty array breaks the stream permanently
        // instead of skipping the segment.
        if (seqId < startSeqId || audioInfos == null || audioInfos.length <= 0) {
            seqId2StateMap.put(seqId, SeqIdState.BROKEN);
            abandon = true;
            status = SeqIdState.BROKEN.name();
            LOGGER.error("cacheAudio abandon, seqId:{}, audioInfos:{}", seqId, audioInfos);
            return;
        }

        seqId2StateMap.put(seqId, SeqIdState.PROCESSING);
        // Stored before extraction because later merges read this array to recover its unframed
        // tail.
        seqId2audioMap.put(seqId, audioInfos);
        transfer2Feature(seqId, audioInfos);
    }

    /**
     * Accepts the two boundaries in either order; returns null and sets error_reason on
     * eventJsonObj when the stream is abandoned or the wait times out, while an interrupted wait
     * that ends without both indexes returns null with only a log entry.
     */
    public FeatureEntity getFeatureByVadEnd(int vadEndFront, int vadEndBehind, JsonObject eventJsonObj) {
        if (vadEndFront > vadEndBehind) {
            int tmp = vadEndFront;
            vadEndFront = vadEndBehind;
            vadEndBehind = tmp;
        }
        if (abandon) {
            eventJsonObj.addProperty("error_reason", status);
            LOGGER.error("getFeature abandon, vadEndFront:{}, vadEndBehind:{}", vadEndFront, vadEndBehind);
            return null;
        }
        // If both boundaries are already extracted, the matrix is built without waiting.
        if (seqId2featureIndexMap.containsKey(vadEndFront) && seqId2featureIndexMap.containsKey(vadEndBehind)) {
            return getFeatureSegment(vadEndFront, vadEndBehind);
        } else {
            long getFeatureStartTime = System.currentTimeMillis();
            // Polls every millisecond until both boundaries have feature indexes or the timeout
            // elapses.
            while (true) {
                if (!seqId2featureIndexMap.containsKey(vadEndFront) || !seqId2featureIndexMap.containsKey(vadEndBehind)) {
                    long currentTime = System.currentTimeMillis();
                    if ((currentTime - getFeatureStartTime) > timeout) {
                        LOGGER.error("getFeature timeout. cost:{}, vadEndFront:{}, vadEndBehind:{}",
                                (currentTime - getFeatureStartTime), vadEndFront, vadEndBehind);
                        eventJsonObj.addProperty("error_reason", "FEATURE_GET_TIMEOUT");
                        break;
                    }
                    try {
                        Thread.sleep(1);
                    } catch (Exception e) {
                        // The interrupt status is restored and polling stops.
                        LOGGER.error("sleep exception:{}", e);
                        Thread.currentThread().interrupt();
                        break;
                    }
                    continue;
                }
                break;
            }
            // Checked again because the loop also ends on timeout or interruption.
            if (seqId2featureIndexMap.containsKey(vadEndFront) && seqId2featureIndexMap.containsKey(vadEndBehind)) {
                return getFeatureSegment(vadEndFront, vadEndBehind);
            } else {
                LOGGER.error("getFeature notContain vad. vadEndFront:{}, vadEndBehind:{}", vadEndFront, vadEndBehind);
                return null;
            }
        }
    }

    /**
     * Slices the frame lists between the two boundary indexes and fits the result to exactly
     * featureX rows.
     */
    private FeatureEntity getFeatureSegment(int vadEndFront, int vadEndBehind) {
        FeatureEntity featureEntity = new FeatureEntity();
        float[][] fftFeatures;
        float[][] fbankFeatures;

        int featureIndexFront = seqId2featureIndexMap.get(vadEndFront);
        int featureIndexBehind = seqId2featureIndexMap.get(vadEndBehind);
        // When the front boundary is segment 1, the slice starts at frame 0; otherwise it starts
        // after the front boundary's last frame, which belongs to the earlier range, so indexes 9
        // and 129 give frames 10..129, or 120 rows.
        if (vadEndFront == 1) {
            int rangeSize = featureIndexBehind + 1;
            fftFeatures = new float[rangeSize][featureY];
            fbankFeatures = new float[rangeSize][40];
            for (int i = 0; i <= featureIndexBehind; i++) {
                // Rows are the arrays held in the lists, not copies, so a change to a returned row
                // also shows in the cache.
                fftFeatures[i] = featureFftList.get(i);
                fbankFeatures[i] = featureFbankList.get(i);
            }
        } else {
            int rangeSize = featureIndexBehind - featureIndexFront;
            fftFeatures = new float[rangeSize][featureY];
            fbankFeatures = new float[rangeSize][40];
            for (int i = featureIndexFront + 1, index = 0; i <= featureIndexBehind; i++, index++) {
                fftFeatures[index] = featureFftList.get(i);
                fbankFeatures[index] = featureFbankList.get(i);
            }
        }
        // Short results are padded with zero rows up to featureX, so with the default of 500 rows,
        // 120 real rows are followed by 380 zero rows; longer results keep only their first
        // featureX rows.
        if (featureX > fftFeatures.length) {
            float[][] fftFeatures2d = new float[featureX][featureY];
            float[][] fbankFeatures2d = new float[featureX][40];
            for (int i = 0; i < fftFeatures.length; i++) {
                fftFeatures2d[i] = fftFeatures[i];
                fbankFeatures2d[i] = fbankFeatures[i];
            }
            fftFeatures = fftFeatures2d;
            fbankFeatures = fbankFeatures2d;
        } else {
            fftFeatures = Arrays.copyOfRange(fftFeatures, 0, featureX);
            fbankFeatures = Arrays.copyOfRange(fbankFeatures, 0, featureX);
        }

        featureEntity.setFftFeature(fftFeatures);
        featureEntity.setFbankFeature(fbankFeatures);
        return featureEntity;
    }

    /**
     * Feature requests keep working after release because they only read the cached lists; only
     * caching new audio needs the extractor.
     */
    public void release() {
        // This instance may not extract features afterwards.
        extractFeatureFromByteStream.release();
        extractFeatureFromByteStream = null;
    }

    // convert Byte[] to int[]
    private static int[] byte2int(Byte[] samples) {
        // Same decoding as the byte[] version, applied to the boxed bytes that the merge path
        // collects.
        int[] shorts = new int[samples.length / 2];
        for (int i = 0, j = 0; i < samples.length - 1; i += 2, ++j) {
            // combine two bytes into one little-endian sample
            shorts[j] = (samples[i] & 255) | (samples[i + 1] << 8);
        }
        return shorts;
    }

    // convert Byte[] to Features
    private FeatureStreamEntity byte2Features(Byte[] samples) {
        int[] shorts = byte2int(samples);
        return extractFeatureFromByteStream.getFeatureStream(shorts);
    }
}
