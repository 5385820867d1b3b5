/*
 * Handles two-time questions where both sides are calendar dates, solar or lunar.
 * rewriteStartEndTime first gives a year to any side whose token has neither an offset nor an
 * explicit year, and the delta, intent and sentence then come from AbstractDuration.
 */
package com.xiaomi.ai.domain.time.provider.skill.duration;

import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.domain.time.provider.Utils.UserTimeIntent;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateToDateDuration extends AbstractDuration {
    private static final Logger LOGGER = LoggerFactory.getLogger(DateToDateDuration.class);
    @Override
    public boolean needHandle(TimeIntention timeIntention, DurationSlot durationSlot) {
        if(durationSlot.isTwoTime() && (durationSlot.getBaseDTType().equals("date") || durationSlot.getBaseDTType().equals("lunar_date")) && (durationSlot.getTargetDTType().equals("date")
                || durationSlot.getTargetDTType().equals("lunar_date"))
        )
            return true;
        else
            return false;
    }

    public void rewriteStartEndTime(EdgeRequestEnv env, TimeIntention timeIntention, DurationSlot durationSlot){
        // 两个时间都未指定年份，需要补年
        if (!durationSlot.getBaseTokenDesc().getOffset() && durationSlot.getBaseTokenDesc().getYear() == 0
                && !durationSlot.getTargetTokenDesc().getOffset() && durationSlot.getTargetTokenDesc().getYear() == 0) {
            // Both years missing: the start is calibrated first against now with UNKNOWN intent.
            // It must come first, because the end is then calibrated against the new start and the
            // slot's intent. The lunar or solar variant is chosen by each side's type.
            if(durationSlot.getBaseDTType().equals("lunar_date")){
                DurationTool.calibrateStartLunarDate(env.getRequestId(), durationSlot, new DateTime(), UserTimeIntent.UNKNOWN);
            } else {
                DurationTool.calibrateStartDate(env.getRequestId(), durationSlot, new DateTime(), UserTimeIntent.UNKNOWN);
            }

            if(durationSlot.getTargetDTType().equals("lunar_date")){
                DurationTool.calibrateEndLunarDate(env.getRequestId(), durationSlot, durationSlot.getStart(),  durationSlot.getUserTimeIntent());
            } else {
                DurationTool.calibrateEndDateTwo(env.getRequestId(), durationSlot, durationSlot.getStart(), durationSlot.getUserTimeIntent());
            }
        }
        // 补充左时间的年份
        else if (!durationSlot.getBaseTokenDesc().getOffset() && durationSlot.getBaseTokenDesc().getYear() == 0) {
            // Only the start lacks a year: it is anchored to the end date.
            if(durationSlot.getBaseDTType().equals("lunar_date")){
                DurationTool.calibrateStartLunarDate(env.getRequestId(), durationSlot, durationSlot.getEnd(), durationSlot.getUserTimeIntent());
            } else {
                DurationTool.calibrateStartDateTwo(env.getRequestId(), durationSlot, durationSlot.getEnd(), durationSlot.getUserTimeIntent());
            }
        }
        // 补充右时间的年份
        else if (!durationSlot.getTargetTokenDesc().getOffset() && durationSlot.getTargetTokenDesc().getYear() == 0) {
            // 以第一个时间的年份为准
            if(durationSlot.getTargetDTType().equals("lunar_date")){
                // Only the end lacks a year: it is anchored to the start date. If both sides have
                // a year or an offset, neither date is changed.
                DurationTool.calibrateEndLunarDate(env.getRequestId(), durationSlot, durationSlot.getStart(), durationSlot.getUserTimeIntent());
            } else {
                DurationTool.calibrateEndDateTwo(env.getRequestId(), durationSlot, durationSlot.getStart(), durationSlot.getUserTimeIntent());
            }
        }

        LOGGER.info("{} -DateToDateDuration- {}", env.getRequestId(), durationSlot);
    }

    /**
     * These overrides only delegate, so behaviour here is the same as in AbstractDuration.
     */
    public void rewriteDurationSlot(EdgeRequestEnv env, TimeIntention timeIntention, DurationSlot durationSlot){
        super.rewriteDurationSlot(env, timeIntention, durationSlot);
    }

    public void computeDuration(EdgeRequestEnv env, TimeIntention timeIntention, DurationSlot durationSlot) {
        super.computeDuration(env, timeIntention, durationSlot);
    }

    public String assembleTTS(EdgeRequestEnv env, TimeIntention timeIntention, DurationSlot durationSlot) {
        return super.assembleTTS(env, timeIntention, durationSlot);
    }
}
