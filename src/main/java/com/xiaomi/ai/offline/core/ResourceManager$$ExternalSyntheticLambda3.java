/*
 * A Consumer holding one target and a case number that applies each accepted value to the target
 * according to that number: it stores the value as the skill list, passes it with the target to
 * RejectionEngine, or appends it to a StringBuilder as a formatted parameter line.
 */
package com.xiaomi.ai.offline.core;

import com.xiaomi.ai.offline.capability.RejectionEngine;
import com.xiaomi.ai.offline.track.TrackManager;
import com.xiaomi.ai.script.utils.InsConst;
import com.xiaomi.aiservice.ins.model.InsParam;

import java.util.List;
import java.util.function.Consumer;

public final /* synthetic */ class ResourceManager$$ExternalSyntheticLambda3 implements Consumer {
    public final /* synthetic */ int classId;
    public final /* synthetic */ Object target;

    public /* synthetic */ ResourceManager$$ExternalSyntheticLambda3(Object obj, int i) {
        this.classId = i;
        this.target = obj;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.classId) {
            case 0:
                ((ResourceManager) this.target).setSkillsList((List<String>) obj);
                return;
            case 1:
                RejectionEngine.$r8$lambda$A0APnuWywqwZCEL9LOo4M9kjTmo((RejectionEngine) this.target, (TrackManager) obj);
                return;
            default:
                // InsLoadService.changeStartNode's lambda: param -> appendParamDeclaration(sb, param)
                InsParam param = (InsParam) obj;
                ((StringBuilder) this.target).append(String.format(InsConst.PARAM_FORMAT, param.getName(), param.getPath(), param.getType()));
                return;
        }
    }
}
