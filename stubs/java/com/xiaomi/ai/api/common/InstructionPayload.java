// Stand-in for the maker's spec SDK marker interface com.xiaomi.ai.api.common.InstructionPayload.
package com.xiaomi.ai.api.common;

public interface InstructionPayload {
}
