package com.xiaomi.ai.domain.time.provider.skill.duration;

import com.xiaomi.ai.domain.time.core.TimeIntention;

/**
 * Contract shared by the duration handlers that DurationFactory tries in order.
 */
public interface Duration {

  /**
   * Returns true when this handler should process the slot; only the first handler that does is
   * used.
   */
  boolean needHandle(TimeIntention intention, DurationSlot slot);

}
