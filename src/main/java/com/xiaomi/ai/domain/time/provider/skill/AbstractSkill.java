/*
 * Defines the contract each skill keeps: isAccept decides from a TimeIntention whether to handle
 * it, then provide builds the EdgeResponse.
 */
package com.xiaomi.ai.domain.time.provider.skill;

import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeResponse;

public abstract class AbstractSkill {
    public abstract boolean isAccept(TimeIntention intent);

    public abstract EdgeResponse provide(TimeIntention timeIntention, EdgeRequestEnv env);
}
