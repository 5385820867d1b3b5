/*
 * Routes a duration request to the first handler in a fixed list that accepts it. The request is
 * analysed once into a DurationSlot. The handlers are then tried in list order, and the first
 * match rewrites the slot and fills a shared TimeParam. That TimeParam becomes the response.
 */
package com.xiaomi.ai.domain.time.provider.skill.duration;

import com.google.common.collect.Lists;
import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.domain.time.provider.Utils.GenerateInstruction;
import com.xiaomi.ai.domain.time.provider.skill.TimeParam;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeResponse;

import java.util.List;

public class DurationFactory {

  // 按顺序匹配, 第一个 needHandle 的处理器生效
  private static List<AbstractDuration> durations = Lists.newArrayList(
           new ErrorDuration()
          ,new RemainDuration()
          ,new OneTimeDuration()
          ,new DateToDateDuration()
          ,new DateToDurationDuration()
          ,new DateToTimeDuration()
          ,new TimeToTimeDuration()
          ,new TimeToDurationDuration()
          ,new DurationToDurationDuration()
          ,new NotSupportDuration()
  );

  public static EdgeResponse handle(EdgeRequestEnv request, TimeIntention intention) {
    TimeParam param = new TimeParam();
    // One slot is built per request, and only the handler that matches reads and mutates it.
    DurationSlot slot = AbstractDuration.analysePattern(request, intention);
    // 判断用户的处理方式
    for (AbstractDuration duration : durations) {
      if (duration.needHandle(intention, slot)) {
        // rewriteDurationSlot runs before handle, so handle sees the rewritten slot.
        duration.rewriteDurationSlot(request, intention, slot);
        duration.handle(request, intention,slot,  param);
        return GenerateInstruction.getInstruction(request.getRequestId(), intention, param);
      }
    }
    // Reached only if no handler accepts the slot. The response is then built from the TimeParam
    // exactly as constructed.
    return GenerateInstruction.getInstruction(request.getRequestId(), intention, param);
  }

}
