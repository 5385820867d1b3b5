/*
 * Catch-all for duration questions that are not supported. needHandle accepts every slot and
 * rewriteStartEndTime only logs the request id and slot. assembleTTS returns a fixed reply saying
 * it does not know how to answer, and the other steps are left empty.
 */
package com.xiaomi.ai.domain.time.provider.skill.duration;

import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName NotSupportDuration
 * @Description 不支持的时长问法，总是命中
 **/
public class NotSupportDuration extends AbstractDuration {

	private static final Logger LOGGER = LoggerFactory.getLogger(NotSupportDuration.class);

	@Override
	public boolean needHandle(TimeIntention timeIntention, DurationSlot durationSlot) {
		// No field of the slot is read, so even a slot with a null start, end or type matches.
		return true;
	}

	@Override
	public void rewriteStartEndTime(EdgeRequestEnv edgeRequestEnv, TimeIntention timeIntention, DurationSlot durationSlot) {

		// Logged at error level, so every unsupported question shows up in the error log with its
		// request id.
		LOGGER.error("{} -NotSupportDuration- {}", edgeRequestEnv.getRequestId(), durationSlot);
	}

	@Override
	public void computeDuration(EdgeRequestEnv edgeRequestEnv, TimeIntention timeIntention, DurationSlot durationSlot) {

	}

	@Override
	public String assembleTTS(EdgeRequestEnv edgeRequestEnv, TimeIntention timeIntention, DurationSlot durationSlot) {
		return "小爱不知道怎么回答。";
	}

	@Override
	public void rewriteDurationSlot(EdgeRequestEnv edgeRequestEnv, TimeIntention timeIntention, DurationSlot durationSlot) {

	}
}
