/*
 * Common contract for compile stages: each takes an instruction script and a context to register
 * names into, and returns a compile result.
 */
package com.xiaomi.aiservice.ins.compile;

import com.xiaomi.aiservice.ins.model.InsScript;
import com.xiaomi.aiservice.script.compile.MaCompileResult;
import com.xiaomi.aiservice.script.compile.MaContext;

public interface InsCompile {
    /**
     * 语义指令编译接口
     * @param insScript ins script
     * @return 编译结果
     */
    MaCompileResult compile(InsScript insScript, final MaContext insContext);
}
