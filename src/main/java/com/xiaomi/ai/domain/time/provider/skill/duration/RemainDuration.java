/*
 * Handles remaining-time questions whose target period contains the current moment. needHandle
 * checks for intent value 3 and a single time. It then checks that the target hour, today's date
 * or a [start_ts, end_ts] range covers now. rewriteDurationSlot and rewriteStartEndTime move the
 * slot end to the close of that period, and the compute and TTS stages use AbstractDuration
 * unchanged. Matching and rewriting each read the clock separately, so calls made across an hour
 * or day boundary can see different times.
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

/**
 * @ClassName RemainDuration
 * @Description 剩余时长：目标时间正处于当前时间所在的区间
 **/
public class RemainDuration extends AbstractDuration {

	private static final Logger LOGGER = LoggerFactory.getLogger(RemainDuration.class);

	/*
		用户意图为剩余，且目标时间包含当前时间
	 */
	@Override
	public boolean needHandle(TimeIntention timeIntention, DurationSlot durationSlot) {
		DateTime currentTime = new DateTime();
		// Both values stay 0 when the target is not a duration, or when targetTime is empty or
		// fails to parse. A zero end makes the duration branch below false for any current time.
		long durationStart = 0L;
		long durationEnd = 0L;
		if(StringUtils.equals(durationSlot.getTargetDTType(),"duration") && StringUtils.isNotEmpty(durationSlot.getTargetTime())) {
			try {
				// targetTime must be a JSON object whose start_ts and end_ts are strings of epoch
				// milliseconds, because they are compared below with getMillis.
				JSONObject data = new JSONObject(durationSlot.getTargetTime());
				durationStart = Long.parseLong(data.getString("start_ts"));
				durationEnd = Long.parseLong(data.getString("end_ts"));
			} catch (JSONException | NumberFormatException e) {
				LOGGER.info("解析targetTime异常 {}", durationSlot.getTargetTime(), e);
			}
		}

		// Requires intent value 3 and a single time. A date_time must be on the hour, and its hour
		// may equal the current hour or the current hour minus 12: at 15:xx, both 15 and 3 match.
		// A date matches on year, month and day. A duration matches when now lies within
		// [start_ts, end_ts], both ends inclusive.
		return durationSlot.getUserTimeIntent().getValue() == 3
			&& !durationSlot.isTwoTime()
			&& ((durationSlot.getTargetDTType().equals("date_time")
			&& durationSlot.getTargetTokenDesc().getMinute() == 0
			&& (durationSlot.getTargetTokenDesc().getHour() == currentTime.getHourOfDay()
			|| durationSlot.getTargetTokenDesc().getHour() == currentTime.getHourOfDay() - 12))
			|| (durationSlot.getTargetDTType().equals("date")
			&& durationSlot.getEnd().getYear() == currentTime.getYear()
			&& durationSlot.getEnd().getMonthOfYear() == currentTime.getMonthOfYear()
			&& durationSlot.getEnd().getDayOfMonth() == currentTime.getDayOfMonth())
			|| (durationSlot.getTargetDTType().equals("duration") && currentTime.getMillis() >= durationStart && currentTime.getMillis() <= durationEnd)
		);
	}


	@Override
	public void rewriteDurationSlot(EdgeRequestEnv edgeRequestEnv, TimeIntention timeIntention, DurationSlot durationSlot) {
		if(StringUtils.equals(durationSlot.getTargetDTType(),"duration") && StringUtils.isNotEmpty(durationSlot.getTargetTime())) {
			try {
				JSONObject data = new JSONObject(durationSlot.getTargetTime());
				long durationEnd = Long.parseLong(data.getString("end_ts"));
				// One millisecond is taken off so that the end lies inside the range. For example,
				// an end_ts at midnight becomes 23:59:59.999 of the previous day.
				durationSlot.setEnd(new DateTime(durationEnd - 1));
			} catch (JSONException | NumberFormatException e) {
				LOGGER.info("{} 解析targetTime异常 {}", edgeRequestEnv.getRequestId(), durationSlot.getTargetTime(), e);
			}
		}
	}

	@Override
	public void rewriteStartEndTime(EdgeRequestEnv edgeRequestEnv, TimeIntention timeIntention, DurationSlot durationSlot) {
		// Repeats the needHandle tests against a fresh clock reading, so each branch fires only
		// for its own case; in every other case the end is left as is.
		DateTime currentTime = new DateTime();
		if (durationSlot.getTargetDTType().equals("date_time")
			&& durationSlot.getTargetTokenDesc().getMinute() == 0
			&& (durationSlot.getTargetTokenDesc().getHour() == currentTime.getHourOfDay()
			|| durationSlot.getTargetTokenDesc().getHour() == currentTime.getHourOfDay() - 12)
		) {
			// Moves the end into the next hour with minute and second cleared. For example, an end
			// at 15:00 becomes 16:00, so the remaining time runs to the close of the current hour.
			DateTime dateTime = durationSlot.getEnd().plusHours(1);
			DateTime startDateTokenTime = dateTime.withMillis(dateTime.getChronology().minuteOfHour()
				.set(dateTime.getMillis(), 0));
			startDateTokenTime = startDateTokenTime.withMillis(startDateTokenTime.getChronology()
				.secondOfMinute().set(startDateTokenTime.getMillis(), 0));
			durationSlot.setEnd(startDateTokenTime);
		} else if (durationSlot.getTargetDTType().equals("date")
			&& durationSlot.getEnd().getYear() == currentTime.getYear()
			&& durationSlot.getEnd().getMonthOfYear() == currentTime.getMonthOfYear()
			&& durationSlot.getEnd().getDayOfMonth() == currentTime.getDayOfMonth()) {
			// Sets the end one millisecond before the same clock time on the next day. For an end
			// at today's 00:00 this gives 23:59:59.999, the last instant of today.
			durationSlot.setEnd(new DateTime(durationSlot.getEnd().plusDays(1).getMillis() - 1));
		}

		LOGGER.info("{} --RemainDuration-- durationSlot: {}", edgeRequestEnv.getRequestId(), durationSlot);
	}


	@Override
	public void computeDuration(EdgeRequestEnv edgeRequestEnv, TimeIntention timeIntention, DurationSlot durationSlot) {
		super.computeDuration(edgeRequestEnv, timeIntention, durationSlot);
	}

	@Override
	public String assembleTTS(EdgeRequestEnv edgeRequestEnv, TimeIntention timeIntention, DurationSlot durationSlot) {
		return super.assembleTTS(edgeRequestEnv, timeIntention, durationSlot);
	}
}
