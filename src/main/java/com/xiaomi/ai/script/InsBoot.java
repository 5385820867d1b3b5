/*
 * Entry point that builds one PlaybackController.Next instruction through APIUtils and places it
 * in a single-element Guava list.
 */
package com.xiaomi.ai.script;

import com.google.common.collect.Lists;
import com.xiaomi.ai.api.PlaybackController;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Instruction;

public class InsBoot {

  public static void main(String[] args) throws InterruptedException {

    // 构建指令
    Instruction abstractInstruction =
        APIUtils.buildInstruction(new PlaybackController.Next());

    Lists.newArrayList(new Instruction[] {abstractInstruction});

    for (int i = 0; i < 1000; i++) {
    }

  }

}
