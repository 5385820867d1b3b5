/*
 * Handles a two-time question in which base and target are both date_time, measuring between the
 * two moments. rewriteStartEndTime calibrates the slot with the same DurationTool.calibrateTime
 * call that single date_time targets use. All later stages use AbstractDuration unchanged.
 */
package com.xiaomi.ai.domain.time.provider.skill.duration;

import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName TimeToTimeDuration
 * @Description 两个时刻点之间
 **/
public class TimeToTimeDuration extends AbstractDuration {

	private static final Logger LOGGER = LoggerFactory.getLogger(TimeToTimeDuration.class);

	@Override
	public boolean needHandle(TimeIntention timeIntention, DurationSlot durationSlot) {
		// No hour, minute or offset is tested, so any pair of date_time values matches, including
		// pairs at midnight.
		return durationSlot.isTwoTime()
			&& durationSlot.getBaseDTType().equals("date_time")
			&& durationSlot.getTargetDTType().equals("date_time");
	}

	@Override
	public void rewriteStartEndTime(EdgeRequestEnv edgeRequestEnv, TimeIntention timeIntention, DurationSlot durationSlot) {
		// 双时刻，即按照时刻的逻辑来处理
		DurationTool.calibrateTime(edgeRequestEnv.getRequestId(), durationSlot, durationSlot.getUserTimeIntent());

		// The log tag reads OneTimeDuration, so lines from this handler carry the same tag as the
		// single-time handler.
		LOGGER.info("{} -OneTimeDuration- {}", edgeRequestEnv.getRequestId(), durationSlot);
	}

	@Override
	public void computeDuration(EdgeRequestEnv edgeRequestEnv, TimeIntention timeIntention, DurationSlot durationSlot) {
		super.computeDuration(edgeRequestEnv, timeIntention, durationSlot);
	}

	@Override
	public String assembleTTS(EdgeRequestEnv edgeRequestEnv, TimeIntention timeIntention, DurationSlot durationSlot) {
		return super.assembleTTS(edgeRequestEnv, timeIntention, durationSlot);
	}

	@Override
	public void rewriteDurationSlot(EdgeRequestEnv edgeRequestEnv, TimeIntention timeIntention, DurationSlot durationSlot) {
		super.rewriteDurationSlot(edgeRequestEnv, timeIntention, durationSlot);
	}
}
