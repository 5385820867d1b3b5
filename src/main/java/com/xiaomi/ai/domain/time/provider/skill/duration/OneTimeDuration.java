/*
 * Handles a duration question about a single time point. needHandle accepts a slot that is not
 * two-time when its target is a date, a lunar date, a duration, or a date_time with a nonzero
 * hour. rewriteStartEndTime then adjusts the slot with one DurationTool call, chosen by the target
 * type. The compute, TTS and slot-rewrite stages use AbstractDuration's behaviour unchanged.
 */
package com.xiaomi.ai.domain.time.provider.skill.duration;

import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName OneTimeDuration
 * @Description 单个时间点的时长
 **/
public class OneTimeDuration extends AbstractDuration {

	private static final Logger LOGGER = LoggerFactory.getLogger(OneTimeDuration.class);

	@Override
	public boolean needHandle(TimeIntention timeIntention, DurationSlot durationSlot) {
		// 在同类型的判断中，不支持两时刻
		return !durationSlot.isTwoTime() && (
			(durationSlot.getTargetDTType().equals("date_time")
				&& durationSlot.getTargetTokenDesc().getHour() != 0)
				|| (durationSlot.getTargetDTType().equals("date"))
				|| durationSlot.getTargetDTType().equals("lunar_date")
				|| durationSlot.getTargetDTType().equals("duration")
		);
	}

	@Override
	public void rewriteStartEndTime(EdgeRequestEnv edgeRequestEnv, TimeIntention timeIntention, DurationSlot durationSlot) {
		switch (durationSlot.getTargetDTType()) {
			// A duration target is calibrated against the slot's start and the user's time intent.
			case "duration":
				// 翻译时长
				DurationTool.calibrateTargetDuration(
					edgeRequestEnv.getRequestId(),
					durationSlot,
					durationSlot.getStart(),
					durationSlot.getUserTimeIntent()
				);
				break;
			case "date_time":
				// Only a date_time without an offset is calibrated; an offset date_time is left
				// untouched by this method.
				if (!durationSlot.getTargetTokenDesc().getOffset()) {
					DurationTool.calibrateTime(
						edgeRequestEnv.getRequestId(),
						durationSlot,
						durationSlot.getUserTimeIntent()
					);
				}
				break;
			case "date":
				// Calibrated only when the date has no offset and no explicit year (year is 0). A
				// date that names a year, or an offset date, is left as parsed.
				if (!durationSlot.getTargetTokenDesc().getOffset()
					&& durationSlot.getTargetTokenDesc().getYear() == 0) {
					DurationTool.calibrateEndDate(
						edgeRequestEnv.getRequestId(),
						durationSlot,
						durationSlot.getStart(),
						durationSlot.getUserTimeIntent()
					);
				}
				break;
			case "lunar_date":
				// Same rule as the date case, applied through the lunar-calendar calibration.
				if (!durationSlot.getTargetTokenDesc().getOffset()
					&& durationSlot.getTargetTokenDesc().getYear() == 0) {
					DurationTool.calibrateEndLunarDate(
						edgeRequestEnv.getRequestId(),
						durationSlot,
						durationSlot.getStart(),
						durationSlot.getUserTimeIntent()
					);
				}
				break;
			default:
				break;
		}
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
