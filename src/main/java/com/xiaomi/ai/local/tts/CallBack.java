/*
 * Declares a success or failure notification with no arguments.
 */
package com.xiaomi.ai.local.tts;

public interface CallBack {
    void onSuccess();

    void onFailure();
}
