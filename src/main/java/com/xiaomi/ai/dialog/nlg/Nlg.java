/*
 * Contract rendering a DialogState, with extra arguments, into a String.
 */
package com.xiaomi.ai.dialog.nlg;

import com.xiaomi.ai.dialog.common.DialogState;

public interface Nlg {
    String generate(DialogState state, Object... args);
}
