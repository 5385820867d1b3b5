/*
 * Handles two-ended queries where both ends are durations. It resets the slot's start and end to
 * the start_ts values carried in the base and target time JSON. When either JSON string is blank,
 * the slot keeps its interval. Computation, TTS and slot rewriting stay with AbstractDuration.
 */
package com.xiaomi.ai.domain.time.provider.skill.duration;

import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DurationToDurationDuration extends AbstractDuration {

  private static final Logger LOGGER = LoggerFactory.getLogger(DurationToDurationDuration.class);

  @Override
  public boolean needHandle(TimeIntention intention, DurationSlot slot) {
    return slot.isTwoTime() && slot.getBaseDTType().equals("duration") && slot.getTargetDTType().equals("duration");
  }

  /**
   * 修正两端的 datetime
   */
  @Override
  public void rewriteStartEndTime(EdgeRequestEnv request, TimeIntention intention, DurationSlot slot) {
    // Both strings must be non-blank. Otherwise start and end are kept as they are, and only the
    // log line runs.
    if (StringUtils.isNotBlank(slot.getBaseTime()) && StringUtils.isNotBlank(slot.getTargetTime())) {
      // The current end and start are the fallbacks, so a parse failure keeps their instants.
      long rightStart = slot.getEnd().getMillis();
      long leftStart = slot.getStart().getMillis();
      try {
        JSONObject base = new JSONObject(slot.getBaseTime());
        JSONObject target = new JSONObject(slot.getTargetTime());
        // The base is parsed before the target. If only the target fails, leftStart already holds
        // the base value, so the start moves and the end keeps its old instant.
        leftStart = Long.parseLong(base.getString("start_ts"));
        rightStart = Long.parseLong(target.getString("start_ts"));
      } catch (JSONException | NumberFormatException e) {
        LOGGER.error("{} target_time 解析失败 {}", request.getRequestId(), slot.getTargetTime(), e);
      }
      // new DateTime(long) builds the value in the JVM default time zone, even when the fallback
      // came from a DateTime in another zone.
      slot.setStart(new DateTime(leftStart));
      slot.setEnd(new DateTime(rightStart));
    }
    LOGGER.info("{} -DurationToDurationDuration- {}", request.getRequestId(), slot);
  }

  @Override
  public String assembleTTS(EdgeRequestEnv request, TimeIntention intention, DurationSlot slot) {
    return super.assembleTTS(request, intention, slot);
  }

  @Override
  public void computeDuration(EdgeRequestEnv request, TimeIntention intention, DurationSlot slot) {
    super.computeDuration(request, intention, slot);
  }

  @Override
  public void rewriteDurationSlot(EdgeRequestEnv request, TimeIntention intention, DurationSlot slot) {
    super.rewriteDurationSlot(request, intention, slot);
  }
}
