/*
 * Contract rendering a list of system actions, with extra arguments, into a String.
 */
package com.xiaomi.ai.dialog.nlg;

import com.xiaomi.ai.dialog.common.SystemAction;

import java.util.List;

public interface Generator {
    String generate(List<SystemAction> actions, Object... args);
}
