/*
 * Fallback for a duration slot that has no start, no end and no event date. needHandle matches
 * only when all three are null. The rewrite and compute steps do nothing. assembleTTS returns a
 * fixed apology saying it does not know how to answer, so the reply never depends on what the slot
 * contains.
 */
package com.xiaomi.ai.domain.time.provider.skill.duration;

import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName ErrorDuration
 * @Description 起止时间和事件日期均缺失时的兜底
 **/
public class ErrorDuration extends AbstractDuration {

	private static final Logger LOGGER = LoggerFactory.getLogger(ErrorDuration.class);

	@Override
	public boolean needHandle(TimeIntention timeIntention, DurationSlot durationSlot) {
		// If any one of the three fields is set, the handler declines.
		return durationSlot.getStart() == null
			&& durationSlot.getEnd() == null
			&& durationSlot.getEventDate() == null;
	}

	@Override
	public void rewriteStartEndTime(EdgeRequestEnv edgeRequestEnv, TimeIntention timeIntention, DurationSlot durationSlot) {

	}

	@Override
	public void computeDuration(EdgeRequestEnv edgeRequestEnv, TimeIntention timeIntention, DurationSlot durationSlot) {

	}

	@Override
	public String assembleTTS(EdgeRequestEnv edgeRequestEnv, TimeIntention timeIntention, DurationSlot durationSlot) {
		return "对不起，小爱不知道怎么回答。";
	}

	@Override
	public void rewriteDurationSlot(EdgeRequestEnv edgeRequestEnv, TimeIntention timeIntention, DurationSlot durationSlot) {

	}
}
