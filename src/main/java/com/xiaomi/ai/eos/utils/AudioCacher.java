/*
 * Buffers numbered chunks of 16-bit little-endian audio, turns them into a growing list of feature
 * vectors, and returns fixed-size feature windows between two chunk ids. cacheAudio stores each
 * chunk and, through transfer2Feature, frames it once every earlier chunk it depends on is
 * FINISHED. Bytes too few to fill a frame are carried into the next chunk through the cut-index
 * and prefix maps. getFeatureByVadEnd waits for both ids to have feature indexes, then slices the
 * list and pads or trims it to featureX rows. A BROKEN or TIMEOUT chunk sets abandon, and the
 * frame extractor is static and counted across instances.
 */
package com.xiaomi.ai.eos.utils;

import com.google.gson.JsonObject;
import com.xiaomi.ai.eos.audio.ExtractFeatureFromByteStreamFFTPack;
import com.xiaomi.ai.eos.entity.FeatureEntity;
import com.xiaomi.ai.eos.entity.FeatureStreamEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioCacher {
    private final static Logger LOGGER = LoggerFactory.getLogger(AudioCacher.class);
    private static ExtractFeatureFromByteStreamFFTPack extractFeatureFromByteStream;
    private static int extractorUsers = 0;
    private boolean released = false;
    /**
     * Once set it is never cleared: cacheAudio ignores later chunks, waiting loops stop, and
     * getFeatureByVadEnd returns null with status as the error reason.
     */
    private volatile boolean abandon = false;
    private volatile String status = "";
    private Map<Integer, byte[]> seqId2audioMap = new ConcurrentHashMap<Integer, byte[]>();
    /**
     * Features of all chunks in processing order. seqId2featureIndexMap holds, per chunk, the
     * index of its last feature here; a chunk that added none repeats the earlier value, or -1 if
     * the list is empty.
     */
    private List<float[]> featureList = Collections.synchronizedList(new ArrayList<float[]>());
    private Map<Integer, Integer> seqId2featureIndexMap = new ConcurrentHashMap<Integer, Integer>();
    /**
     * Per chunk, the index just before the first byte not yet used as a frame start. -1 means the
     * whole chunk is still pending, and the next merge reads from this value + 1.
     */
    private Map<Integer, Integer> seqId2cutIndexMap = new ConcurrentHashMap<Integer, Integer>();
    private Map<Integer, SeqIdState> seqId2StateMap = new ConcurrentHashMap<Integer, SeqIdState>();
    /**
     * Maps chunk n to the earliest chunk whose leftover bytes must be prepended to it. It is
     * written while chunk n-1 is processed.
     */
    private Map<Integer, Integer> seqId2PrefixSeqIdMap = new ConcurrentHashMap<Integer, Integer>();
    private int frameSize;
    private int frameShift;
    private int featureX;
    private int featureY;
    private int startSeqId;
    private int timeout;

    private enum SeqIdState{
        UNKNOWN,
        BROKEN,
        PROCESSING,
        FINISHED,
        TIMEOUT;
    }

    public AudioCacher(int frameSize, int frameShift, int featureX, int featureY, int startSeqId, int timeout) {
        // Sizes arrive in samples and are stored in bytes, two per sample. With the defaults, a
        // frame is 1024 bytes and the shift is 512.
        this.frameSize = frameSize * 2;
        this.frameShift = frameShift * 2;
        this.featureX = featureX;
        this.featureY = featureY;
        this.startSeqId = startSeqId;
        this.timeout = timeout;
        // The extractor is static and shared by every instance. A constructor creates it only if
        // absent, and it is freed once every instance has called release().
        synchronized (AudioCacher.class) {
            if (extractFeatureFromByteStream == null) {
                extractFeatureFromByteStream = new ExtractFeatureFromByteStreamFFTPack();
            }
            extractorUsers++;
        }
    }

    public AudioCacher() {
        this(ConfigUtil.frame_size,
                ConfigUtil.frame_shift,
                ConfigUtil.frame_count, ConfigUtil.feature_dim, ConfigUtil.start_sid,
                ConfigUtil.feature_timeout);
        if (extractFeatureFromByteStream == null) {
            extractFeatureFromByteStream = new ExtractFeatureFromByteStreamFFTPack();
        }
        // Runs one zero-filled frame of frame_size samples through the extractor and discards the
        // result.
        extractFeatureFromByteStream.getFeatureStream(new float[ConfigUtil.frame_size]);
    }

    private FeatureStreamEntity byte2Features(byte[] byte_audio) {
        float[] audio = byte2float(byte_audio);
        return extractFeatureFromByteStream.getFeatureStream(audio);

    }

    private FeatureStreamEntity byte2Features(Byte[] byte_audio) {
        float[] audio = byte2float(byte_audio);
        return extractFeatureFromByteStream.getFeatureStream(audio);
    }

    /**
     * The low byte is masked to 0..255 and the high byte keeps its sign; the value is then scaled
     * by 1/32768 into [-1, 1). Bytes 0x00,0x80 give -32768, which becomes -1.0. An odd trailing
     * byte is ignored.
     */
    private static float[] byte2float(byte[] value) {
        float[] float_data = new float[value.length/2];
        int index = 0; int half = 0x00ff;
        for(int n = 0; n < value.length - 1; n += 2, ++index) {
            int am = value[n]&half | value[n+1] << 8;
            float fm = (float) (am / 32768.0f);
            float_data[index] = fm;
        }
        return float_data;
    }

    /**
     * Same decoding as byte2float without the scaling, giving raw values in -32768..32767.
     */
    private static int[] byte2int(byte[] value) {
        int[] int_data = new int[value.length/2];
        int index = 0; int half = 0x00ff;
        for(int n = 0; n < value.length - 1; n += 2, ++index) {
            int am = value[n]&half | value[n+1] << 8;
            int_data[index] = am;
        }
        return int_data;
    }

    private static float[] byte2float(Byte[] value) {
        float[] float_data = new float[value.length/2];
        int index = 0; int half = 0x00ff;
        for(int n = 0; n < value.length - 1; n += 2, ++index) {
            int am = value[n].byteValue()&half | value[n+1].byteValue() << 8;
            float fm = am / 32768.0f;
            float_data[index] = fm;
        }
        return float_data;
    }

    private static int[] byte2int(Byte[] value) {
        int[] int_data = new int[value.length/2];
        int index = 0; int half = 0x00ff;
        for(int n = 0; n < value.length - 1; n += 2, ++index) {
            int am = value[n].byteValue()&half | value[n+1].byteValue() << 8;
            int_data[index] = am;
        }
        return int_data;
    }

    /**
     * Handles the start chunk, which has no leftover. A frame is taken only while it ends strictly
     * before the array end. With 2048 bytes, frames start at 0 and 512 and the loop stops at 1024;
     * 1023 is stored, so the next chunk resumes at byte 1024. A chunk shorter than one frame
     * stores -1 and adds no features.
     */
    private void extractFeature(int seqId, byte[] audio) {
        int cutIndex = 0;
        if (audio.length >= frameSize) {
            while (cutIndex + frameSize < audio.length) {
                float[] value = byte2Features(Arrays.copyOfRange(audio, cutIndex, cutIndex + frameSize)).getFeature();
                featureList.add(value);
                cutIndex = cutIndex + frameShift;
            }
            seqId2PrefixSeqIdMap.put(seqId + 1, seqId);
            seqId2cutIndexMap.put(seqId, cutIndex - 1);
        } else {
            seqId2PrefixSeqIdMap.put(seqId + 1, seqId);
            seqId2cutIndexMap.put(seqId, -1);
        }
        seqId2featureIndexMap.put(seqId, featureList.size() - 1);
        seqId2StateMap.put(seqId, SeqIdState.FINISHED);
    }


    /**
     * A vadFrontSid of 1 takes features from the start through index_behind. Other ids take only
     * the features after index_front, so equal ids give an empty segment and an all-zero result.
     * Rows reference the cached arrays.
     */
    private FeatureEntity getFeatureSegment(int vadFrontSid, int vadBehindSid) {
        FeatureEntity featureEntity = new FeatureEntity();
        float[][] featureSeg;
        int index_front = seqId2featureIndexMap.get(vadFrontSid);
        int index_behind = seqId2featureIndexMap.get(vadBehindSid);
        if (vadFrontSid == 1) {
            featureSeg = new float[index_behind + 1][featureY];
            for (int i = 0; i <= index_behind; ++i) {
                featureSeg[i] = featureList.get(i);
            }
        } else {
            featureSeg = new float[index_behind - index_front][featureY];
            for (int i = index_front + 1; i <= index_behind; ++ i){
                featureSeg[i - index_front - 1] = featureList.get(i);
            }
        }
        float[][] result;
        // A shorter segment is right-aligned in a zero-filled featureX by featureY matrix: 100
        // features with featureX 600 fill rows 500..599. A longer one keeps only its last featureX
        // rows.
        if (featureX > featureSeg.length) {
            result = new float[featureX][featureY];
            for (int i = 0; i < featureSeg.length; ++i) { // 前边0填充
                result[featureX - featureSeg.length + i] = featureSeg[i];
            }

        } else {
            result = Arrays.copyOfRange(featureSeg, featureSeg.length - featureX, featureSeg.length);
        }
        featureEntity.setFeature(result);
        return featureEntity;
    }

    /**
     * The start chunk is framed at once. Any other chunk spins until its prefix entry exists and
     * every chunk from that prefix to seqId-1 is FINISHED, so chunks are framed in order even if
     * they arrive out of order. After timeout ms it marks TIMEOUT and abandons the instance.
     */
    private void transfer2Feature(int seqId, byte[] audio) {
        if (seqId == startSeqId) {
            extractFeature(seqId, audio);
        } else {
            final long start = System.currentTimeMillis();
            while (!abandon){
                if (System.currentTimeMillis() - start > timeout) {
                    LOGGER.error("transfer2Feature TIMEOUT: timeout wait seqId:{}, cost:{}, state:{}",
                            seqId - 1, System.currentTimeMillis() - start, seqId2StateMap.getOrDefault(seqId - 1, SeqIdState.UNKNOWN));
                    seqId2StateMap.put(seqId, SeqIdState.TIMEOUT);
                    abandon = true;
                    status = SeqIdState.TIMEOUT.name();
                    break;
                }
                if(seqId2PrefixSeqIdMap.containsKey(seqId)){
                    int prefixSeqId = seqId2PrefixSeqIdMap.get(seqId);
                    if(prefixReady(prefixSeqId, seqId)){
                        extractFeature(prefixSeqId, seqId, audio);
                        break;
                    }
                }

            }
        }
    }

    /**
     * Concatenates each earlier chunk's unused bytes, from its cut index + 1, with the new chunk.
     * It frames the result as in the single-chunk case, then maps the last frame start back to the
     * chunk that holds it.
     */
    private void extractFeature(int startSeq, int endSeq, byte[] audio) {
        int cutIndex = 0;
        List<Byte> bytesAll = new ArrayList<>();
        Map<Integer, Integer> seqId2audioLenMap = new HashMap<>();
        for (int i = startSeq; i < endSeq; ++i) {
            byte[] audio_i = seqId2audioMap.get(i);
            int frontIndexSeq = seqId2cutIndexMap.get(i) + 1;
            for (int j = frontIndexSeq; j < audio_i.length; ++j) {
                bytesAll.add(audio_i[j]);
            }
            seqId2audioLenMap.put(i, audio_i.length - frontIndexSeq);
        }
        for (int i = 0; i < audio.length; ++i) {
            bytesAll.add(audio[i]);
        }
        seqId2audioLenMap.put(endSeq, audio.length);
        if (bytesAll.size() >= frameSize) {
            Byte[] audioAll = bytesAll.toArray(new Byte[bytesAll.size()]);
            while (cutIndex + frameSize < audioAll.length) {
                float[] value = byte2Features(Arrays.copyOfRange(audioAll, cutIndex, cutIndex + frameSize)).getFeature();
                featureList.add(value);
                cutIndex = cutIndex + frameShift;
            }
            // 更新
            int lastValidIndexSeq = endSeq + 1;
            // Finds the first chunk whose running byte total passes cutIndex. Example: chunk 1
            // left 988 bytes, chunk 2 adds 600, and frames start at 0 and 512, so cutIndex ends at
            // 1024. 988 does not pass 1024 but 1588 does, so chunk 2 is chosen. Its cut becomes -1
            // + 600 + 1024 - 1588 = 35, so it resumes at its byte 36.
            int lastValidTotalLen = 0;
            for (int sId = startSeq; sId <= endSeq; ++sId) {
                int len = seqId2audioLenMap.get(sId);
                lastValidTotalLen += len;
                if (lastValidTotalLen > cutIndex) {
                    lastValidIndexSeq = sId;
                    break;
                }
            }
            int oldCutIndex = seqId2cutIndexMap.getOrDefault(lastValidIndexSeq, -1);
            int lastValidCutIndex = oldCutIndex + seqId2audioLenMap.get(lastValidIndexSeq) + cutIndex - lastValidTotalLen;
            seqId2cutIndexMap.put(lastValidIndexSeq, lastValidCutIndex);
            // Chunks after the chosen one keep all their bytes for the next merge.
            for (int i = lastValidIndexSeq + 1; i <= endSeq; ++i) {
                seqId2cutIndexMap.put(i, -1);
            }
            seqId2PrefixSeqIdMap.put(endSeq + 1, lastValidIndexSeq);
        } else {
            // Too few bytes for one frame: nothing is framed, and the next chunk inherits the same
            // prefix, so the leftover keeps growing.
            seqId2cutIndexMap.put(endSeq, -1);
            seqId2PrefixSeqIdMap.put(endSeq + 1, seqId2PrefixSeqIdMap.get(endSeq));
        }
        seqId2featureIndexMap.put(endSeq, featureList.size() - 1);
        seqId2StateMap.put(endSeq, SeqIdState.FINISHED);
    }

    /**
     * An id below startSeqId, or null or empty audio, marks the chunk BROKEN and abandons the
     * instance. Valid chunks are stored for later merges and framed on the calling thread, which
     * may block until earlier chunks finish.
     */
    public void cacheAudio(int seqId, byte[] audioInfos) {
        if (abandon) {
            return;
        }

        if (seqId < startSeqId || audioInfos == null || audioInfos.length <= 0) {
            seqId2StateMap.put(seqId, SeqIdState.BROKEN);
            abandon = true;
            status = SeqIdState.BROKEN.name();
            LOGGER.error("cacheAudio abandon, seqId:{}, audioInfos:{}", seqId,
                    audioInfos == null ? null : Arrays.copyOf(audioInfos, audioInfos.length));
            return;
        }
        seqId2StateMap.put(seqId, SeqIdState.PROCESSING);
        seqId2audioMap.put(seqId, Arrays.copyOf(audioInfos, audioInfos.length));
        transfer2Feature(seqId, Arrays.copyOf(audioInfos, audioInfos.length));
    }

    /**
     * A chunk with no recorded state counts as not ready.
     */
    private boolean prefixReady(int prefixSeqId, int seqId) {
        for (int i = prefixSeqId; i < seqId; ++i) {
            if (!seqId2StateMap.getOrDefault(i, SeqIdState.UNKNOWN).equals(SeqIdState.FINISHED)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The ids may come in either order. If either has no feature index yet, the map is polled
     * every millisecond for up to timeout ms. An interrupt restores the flag and stops the wait.
     * Abandon and timeout record error_reason in log, and any failure returns null.
     */
    public FeatureEntity getFeatureByVadEnd(int vadEndFront, int vadEndBehind, JsonObject log) {
        if (vadEndFront > vadEndBehind) {
            int tmp = vadEndFront;
            vadEndFront = vadEndBehind;
            vadEndBehind = tmp;
        }

        if (abandon) {
            log.addProperty("error_reason", status);
            LOGGER.error("getFeature abandon, vadEndFront:{}, vadEndBehind:{}", vadEndFront, vadEndBehind);
            return null;
        }

        if (seqId2featureIndexMap.containsKey(vadEndFront) && seqId2featureIndexMap.containsKey(vadEndBehind)) {
            return getFeatureSegment(vadEndFront, vadEndBehind);
        }
        final long start = System.currentTimeMillis();
        while (!(seqId2featureIndexMap.containsKey(vadEndFront) && seqId2featureIndexMap.containsKey(vadEndBehind))) {
            long cost = System.currentTimeMillis() - start;
            if (cost > timeout) {
                LOGGER.error("getFeature timeout. cost:{}, vadEndFront:{}, vadEndBehind:{}",
                        cost, vadEndFront, vadEndBehind);
                log.addProperty("error_reason","FEATURE_GET_TIMEOUT");
                break;
            }
            try {
                Thread.sleep(1);
            } catch (Exception e) {
                LOGGER.error("sleep exception:{}", e);
                Thread.currentThread().interrupt();
                break;
            }
        }
        if (seqId2featureIndexMap.containsKey(vadEndFront) && seqId2featureIndexMap.containsKey(vadEndBehind)) {
            return getFeatureSegment(vadEndFront, vadEndBehind);
        }
        else{
            LOGGER.error("getFeature notContain vad. vadEndFront:{}, vadEndBehind:{}", vadEndFront, vadEndBehind);
            return null;
        }
    }

    /**
     * A second call on the same instance does nothing. The shared extractor is released and
     * cleared only when the last counted instance releases, and the next constructor creates a new
     * one. Cached audio and features stay in place.
     */
    public void release() {
        synchronized (AudioCacher.class) {
            if (released) {
                return;
            }
            released = true;
            if (--extractorUsers == 0 && extractFeatureFromByteStream != null) {
                extractFeatureFromByteStream.release();
                extractFeatureFromByteStream = null;
            }
        }
    }
}
