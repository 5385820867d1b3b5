/*
 * Accumulates one ASR session's state: dialog ID, the latest ResultInfo, a confidence derived from
 * it, a packet counter and a running byte count. Setters return this so calls can be chained, and
 * reset() restores every field to its initial value. The instance accessors treat a null
 * resultInfo as no result.
 */
package com.xiaomi.ai.offline.data;

import android.text.TextUtils;

import com.xiaomi.offline.asrlib.ResultInfo;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsrResult {

    private String dialogId = "";

    /**
     * Starts as an empty ResultInfo rather than null, and reset() restores that.
     */
    private ResultInfo resultInfo = getEmptyInfo();

    /**
     * Starts at 1 and rises by one per recordDataInfo call. After three packets it is 4.
     */
    private int packetId = 1;

    private float confidence = 0.0f;

    private long size = 0;

    /**
     * The lists are checked in the order nbest, gram, syllable. A later list's match overrides an
     * earlier one. If nbest gives the text 0.8 and syllable gives 0.6, the result is 0.6. With no
     * match anywhere it is 0.
     */
    public static float getConfidence(ResultInfo mResult) {
        float confidence = getConfidence(mResult.getNbestList(), mResult.getText(), 0f);
        confidence = getConfidence(mResult.getGramNbestList(), mResult.getText(), confidence);
        return getConfidence(mResult.getSyllableNbestList(), mResult.getText(), confidence);
    }

    /**
     * Entries are inserted gram first, then syllable, then nbest. On a duplicate key the nbest
     * value is kept. Null lists are skipped.
     */
    public Map<String, Float> getMergeNBest() {
        Map<String, Float> map = new HashMap<>();
        if (resultInfo == null) {
            return map;
        }
        if (resultInfo.getGramNbestList() != null) {
            for (AbstractMap.SimpleImmutableEntry<String, Float> entry : resultInfo.getGramNbestList()) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        if (resultInfo.getSyllableNbestList() != null) {
            for (AbstractMap.SimpleImmutableEntry<String, Float> entry : resultInfo.getSyllableNbestList()) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        if (resultInfo.getNbestList() != null) {
            for (AbstractMap.SimpleImmutableEntry<String, Float> entry : resultInfo.getNbestList()) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return map;
    }

    public String getText() {
        // Null or empty text both come back as "".
        if (resultInfo != null && !TextUtils.isEmpty(resultInfo.getText())) {
            return resultInfo.getText();
        }
        return "";
    }

    public boolean isLast() {
        if (resultInfo == null) {
            return false;
        }
        return resultInfo.isLast();
    }

    public boolean isVadEnd() {
        if (resultInfo == null) {
            return false;
        }
        return resultInfo.isVadEnd();
    }

    public void recordDataInfo(int length) {
        packetId++;
        size += length;
    }

    public void reset() {
        this.dialogId = "";
        this.resultInfo = getEmptyInfo();
        this.packetId = 1;
        this.confidence = 0.0f;
        this.size = 0;
    }

    public AsrResult setDialogId(String dialogId) {
        this.dialogId = dialogId;
        return this;
    }

    public AsrResult setResultInfo(ResultInfo resultInfo) {
        this.resultInfo = resultInfo;
        this.confidence = getConfidence(resultInfo);
        return this;
    }

    /**
     * Within one list, the last entry whose key equals the text sets the value. Otherwise
     * originConfidence passes through unchanged.
     */
    private static float getConfidence(List<AbstractMap.SimpleImmutableEntry<String, Float>> list, String text, float originConfidence) {
        float confidence = originConfidence;
        if (list != null) {
            for (AbstractMap.SimpleImmutableEntry<String, Float> entry : list) {
                if (text.equals(entry.getKey())) {
                    confidence = entry.getValue();
                }
            }
        }
        return confidence;
    }

    public float getConfidence() {
        return this.confidence;
    }

    /**
     * Each call returns a new instance with empty text, two false booleans and three empty lists.
     */
    public static ResultInfo getEmptyInfo() {
        return new ResultInfo("", false, false, Collections.emptyList(),
                Collections.emptyList(), Collections.emptyList());
    }

    public long getAudioLength() {
        // Integer division by 32 drops the remainder: 3200 bytes gives 100, and 31 bytes gives 0.
        return size / 32L;
    }

    public int getPacketId() {
        return packetId;
    }

    public ResultInfo getResultInfo() {
        return resultInfo;
    }

    public long getSize() {
        return size;
    }
}
