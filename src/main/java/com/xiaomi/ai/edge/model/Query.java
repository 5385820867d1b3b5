/*
 * Query text with its ASR confidence; Lombok generates a getter and setter for each field.
 */
package com.xiaomi.ai.edge.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Query {

    /**
     * 查询文本
     */
    private String text;

    /**
     * asr 置信
     */
    private double confidence;

    /**
     * 是否被认为ASR完全可信
     */
    private boolean fullConfidentAsr;

    /**
     * Text given alone is treated as fully trusted ASR with confidence 1.0.
     */
    public Query(String text) {
        this.text = text;
        this.confidence = 1.0;

        this.fullConfidentAsr = true;
    }

    /**
     * Leaves fullConfidentAsr false whatever the confidence.
     */
    public Query(String text, double confidence) {
        this.text = text;
        this.confidence = confidence;

    }
}
