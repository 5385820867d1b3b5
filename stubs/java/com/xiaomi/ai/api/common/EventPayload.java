// Stand-in for the maker's spec SDK marker interface com.xiaomi.ai.api.common.EventPayload.
package com.xiaomi.ai.api.common;

public interface EventPayload {
}
