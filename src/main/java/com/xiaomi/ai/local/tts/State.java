package com.xiaomi.ai.local.tts;

/**
 * Engine states in lifecycle order; TtsEngineController compares their ordinals.
 */
public enum State {
    Created,
    Initing,
    Idle,
    Running,
    Releasing,
    Released
}
