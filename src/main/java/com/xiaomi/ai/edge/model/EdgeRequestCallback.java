package com.xiaomi.ai.edge.model;

/**
 * Handed in with a request by the caller, which may still be receiving online ASR: the edge polls
 * it for the online final or partial text before it answers.
 */
public interface EdgeRequestCallback {

    String obtainOnlineFinalAsrText();

    String obtainOnlinePartialAsrText();
}
