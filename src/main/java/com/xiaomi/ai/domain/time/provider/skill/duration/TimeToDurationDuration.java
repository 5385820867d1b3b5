/*
 * Handles a two-time duration question that pairs a duration with a date_time at 00:00 carrying an
 * offset, in either the base or the target position. needHandle checks both orders.
 * rewriteStartEndTime calibrates whichever side is the duration through DurationTool, and the
 * remaining stages use AbstractDuration unchanged.
 */
package com.xiaomi.ai.domain.time.provider.skill.duration;

import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName TimeToDurationDuration
 * @Description 时刻与时长之间
 **/
public class TimeToDurationDuration extends AbstractDuration {

	private static final Logger LOGGER = LoggerFactory.getLogger(TimeToDurationDuration.class);

	@Override
	public boolean needHandle(TimeIntention timeIntention, DurationSlot durationSlot) {

		// Each side needs its own type check: when the target is the date_time the base must be a
		// duration, and the other way round. Two durations or two date_times never match here.
		return durationSlot.isTwoTime()
			&& (
			(durationSlot.getTargetDTType().equals("date_time")
				&& durationSlot.getTargetTokenDesc().getHour() == 0
				&& durationSlot.getTargetTokenDesc().getMinute() == 0
				&& durationSlot.getTargetTokenDesc().getOffset()
				&& durationSlot.getBaseDTType().equals("duration"))
				|| (durationSlot.getBaseDTType().equals("date_time")
				&& durationSlot.getBaseTokenDesc().getHour() == 0
				&& durationSlot.getBaseTokenDesc().getMinute() == 0
				&& durationSlot.getBaseTokenDesc().getOffset()
				&& durationSlot.getTargetDTType().equals("duration"))
		);
	}

	@Override
	public void rewriteStartEndTime(EdgeRequestEnv edgeRequestEnv, TimeIntention timeIntention, DurationSlot durationSlot) {
		// 翻译base
		if (durationSlot.getBaseDTType().equals("duration")) {
			// 时长原子
			DurationTool.calibrateBaseDuration(
				edgeRequestEnv.getRequestId(),
				durationSlot,
				durationSlot.getEnd(),
				durationSlot.getUserTimeIntent()
			);
		} else {
			// Reached only when the base is not a duration. Under needHandle's rule the target is
			// then the duration, so it is calibrated against the start; a duration base is
			// calibrated against the end instead.
			DurationTool.calibrateTargetDuration(
				edgeRequestEnv.getRequestId(),
				durationSlot,
				durationSlot.getStart(),
				durationSlot.getUserTimeIntent()
			);
		}

		LOGGER.info("{} -TimeToDurationDuration- {}", edgeRequestEnv.getRequestId(), durationSlot);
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
