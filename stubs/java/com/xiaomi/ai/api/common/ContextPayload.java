// Stand-in for the maker's spec SDK marker interface com.xiaomi.ai.api.common.ContextPayload.
package com.xiaomi.ai.api.common;

public interface ContextPayload {
}
