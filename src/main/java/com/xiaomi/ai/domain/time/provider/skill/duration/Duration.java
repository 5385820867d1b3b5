/*
 * Contract for a duration handler. needHandle decides whether it accepts a slot, and handle
 * receives the TimeParam that DurationFactory later turns into the response.
 */
package com.xiaomi.ai.domain.time.provider.skill.duration;

import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.domain.time.provider.skill.TimeParam;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;

public interface Duration {

  boolean needHandle(TimeIntention intention, DurationSlot slot);

  void handle(EdgeRequestEnv env, TimeIntention timeIntention, DurationSlot durationSlot, TimeParam output);

}
