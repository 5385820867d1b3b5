/*
 * Handles two-ended queries that pair a date or lunar date with a date_time at hour 0, minute 0
 * with an offset. Only the date end is calibrated, using the other end of the slot as the
 * reference point. The date_time end and the inherited compute, TTS and slot-rewrite steps are
 * left to AbstractDuration.
 */
package com.xiaomi.ai.domain.time.provider.skill.duration;

import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateToTimeDuration extends AbstractDuration {

    private static final Logger LOGGER = LoggerFactory.getLogger(DateToTimeDuration.class);

    @Override
    public boolean needHandle(TimeIntention intention, DurationSlot slot) {
        // The date_time end must have hour 0, minute 0 and getOffset() true, whichever side it is
        // on. Any other date_time pairing is rejected here and left to later handlers in the
        // factory list.
        return slot.isTwoTime() && ((slot.getBaseDTType().equals("date")
                || slot.getBaseDTType().equals("lunar_date"))
                && slot.getTargetDTType().equals("date_time") && slot.getTargetTokenDesc().getHour() == 0 && slot.getTargetTokenDesc().getMinute() == 0 && slot.getTargetTokenDesc().getOffset()
                || (slot.getBaseDTType().equals("date_time") && slot.getBaseTokenDesc().getHour() == 0 && slot.getBaseTokenDesc().getMinute() == 0 && slot.getBaseTokenDesc().getOffset()
                && (slot.getTargetDTType().equals("date") || slot.getTargetDTType().equals("lunar_date"))));
    }

    /**
     * 修正两端的 datetime
     */
    @Override
    public void rewriteStartEndTime(EdgeRequestEnv request, TimeIntention intention, DurationSlot slot) {
        // The reference is the other end, slot.getEnd(), together with the slot's own intent, not
        // the current time with UNKNOWN as in DateToDurationDuration.
        if (slot.getBaseDTType().equals("date") && !slot.getBaseTokenDesc().getOffset() && slot.getBaseTokenDesc().getYear() == 0) {
            // 10-20和10-20:00结束和开始时间一致
            DurationTool.calibrateStartDate(request.getRequestId(), slot, slot.getEnd(), slot.getUserTimeIntent());

        } else if (slot.getBaseDTType().equals("lunar_date") && !slot.getBaseTokenDesc().getOffset() && slot.getBaseTokenDesc().getYear() == 0) {
            // 十日和十日0:00一致
            DurationTool.calibrateStartLunarDate(request.getRequestId(), slot, slot.getEnd(), slot.getUserTimeIntent());

        } else if (slot.getTargetDTType().equals("date") && !slot.getTargetTokenDesc().getOffset() && slot.getTargetTokenDesc().getYear() == 0) {
            // A target date is calibrated against slot.getStart(), the date_time end.
            DurationTool.calibrateEndDate(request.getRequestId(), slot, slot.getStart(), slot.getUserTimeIntent());

        } else if (slot.getTargetDTType().equals("lunar_date") && !slot.getTargetTokenDesc().getOffset() && slot.getTargetTokenDesc().getYear() == 0) {
            DurationTool.calibrateEndLunarDate(request.getRequestId(), slot, slot.getStart(), slot.getUserTimeIntent());
        } else {
            // Also reached when the date end has an offset or a nonzero year. The slot then keeps
            // the start and end it arrived with.
            LOGGER.info("{} -DateToTimeDuration Don't consider- {}", request.getRequestId(), slot);
        }
        LOGGER.info("{} -DateToTimeDuration- {}", request.getRequestId(), slot);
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
