/*
 * Handles two-ended queries where one end is a date or lunar date and the other is a duration, in
 * either order, by calibrating the slot's start and end before the inherited steps run. needHandle
 * picks these slots out. rewriteStartEndTime takes the first branch that fits the base and target
 * types. If the date end has no offset and a year of 0, it first calibrates that date against the
 * current time with UNKNOWN intent. It then calibrates the duration end from the slot's end or
 * start. The other three overrides only delegate to AbstractDuration.
 */
package com.xiaomi.ai.domain.time.provider.skill.duration;

import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.domain.time.provider.Utils.UserTimeIntent;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateToDurationDuration extends AbstractDuration {

    private static final Logger LOGGER = LoggerFactory.getLogger(DateToDurationDuration.class);

    @Override
    public boolean needHandle(TimeIntention intention, DurationSlot slot) {
        // The outer parentheses group two alternatives: date or lunar_date paired with a duration,
        // or a duration paired with date or lunar_date. Both alternatives apply only when the slot
        // is two-time.
        return slot.isTwoTime()
                && ((slot.getBaseDTType().equals("date")
                || slot.getBaseDTType().equals("lunar_date"))
               && slot.getTargetDTType().equals("duration")
                ||
                (slot.getBaseDTType().equals("duration")
                        && (slot.getTargetDTType().equals("date") || slot.getTargetDTType().equals("lunar_date"))));
    }

    /**
     * 修正两端的 datetime
     */
    @Override
    public void rewriteStartEndTime(EdgeRequestEnv request, TimeIntention intention, DurationSlot slot) {
        // The base date is calibrated first, and slot.getEnd() is read only after that call
        // returns. The duration calibration therefore sees any change the first call made.
        if (slot.getBaseDTType().equals("date") && !slot.getBaseTokenDesc().getOffset() && slot.getBaseTokenDesc().getYear() == 0) {
            DurationTool.calibrateStartDate(request.getRequestId(), slot, new DateTime(), UserTimeIntent.UNKNOWN);
            DurationTool.calibrateTargetDuration(request.getRequestId(), slot, slot.getEnd(), slot.getUserTimeIntent());
        }
        // 十月的倒计时
        else if (slot.getBaseDTType().equals("date")) {
            // A base date with an offset or a nonzero year skips the date calibration and only
            // calibrates the duration, using the current end.
            DurationTool.calibrateTargetDuration(request.getRequestId(), slot, slot.getEnd(), slot.getUserTimeIntent());
        } else if (slot.getBaseDTType().equals("lunar_date") && !slot.getBaseTokenDesc().getOffset() && slot.getBaseTokenDesc().getYear() == 0) {
            // This is the lunar form of the first branch, but the duration is calibrated from
            // slot.getStart() instead of the end.
            DurationTool.calibrateStartLunarDate(request.getRequestId(), slot, new DateTime(), UserTimeIntent.UNKNOWN);
            DurationTool.calibrateTargetDuration(request.getRequestId(), slot, slot.getStart(), slot.getUserTimeIntent());
        }
        // 农历九月的倒计时
        else if (slot.getBaseDTType().equals("lunar_date")) {
            DurationTool.calibrateTargetDuration(request.getRequestId(), slot, slot.getStart(), slot.getUserTimeIntent());
        } else if (slot.getTargetDTType().equals("date") && !slot.getTargetTokenDesc().getOffset() && slot.getTargetTokenDesc().getYear() == 0) {
            DurationTool.calibrateEndDate(request.getRequestId(), slot, new DateTime(), UserTimeIntent.UNKNOWN);
            DurationTool.calibrateBaseDuration(request.getRequestId(), slot, slot.getEnd(), slot.getUserTimeIntent());
        }
        // 现在到十月的倒计时
        else if (slot.getTargetDTType().equals("date")) {
            DurationTool.calibrateBaseDuration(request.getRequestId(), slot, slot.getEnd(), slot.getUserTimeIntent());
        } else if (slot.getTargetDTType().equals("lunar_date") && !slot.getTargetTokenDesc().getOffset() && slot.getTargetTokenDesc().getYear() == 0) {
            DurationTool.calibrateEndLunarDate(request.getRequestId(), slot, new DateTime(), UserTimeIntent.UNKNOWN);
            DurationTool.calibrateBaseDuration(request.getRequestId(), slot, slot.getEnd(), slot.getUserTimeIntent());
        }
        // 现在到九月的倒计时
        else if (slot.getTargetDTType().equals("lunar_date")) {
            DurationTool.calibrateBaseDuration(request.getRequestId(), slot, slot.getEnd(), slot.getUserTimeIntent());
        } else {
            // Reached only when neither end is a date or lunar date, as with a slot that
            // needHandle would reject. Nothing is calibrated in that case.
            LOGGER.info("{} -DateToDurationDuration Don't consider- {}", request.getRequestId(), slot);
        }
        // Logs the slot on every path, after any calibration.
        LOGGER.info("{} -DateToDurationDuration- {}", request.getRequestId(), slot);
    }

    /**
     * This override and the two below keep the inherited AbstractDuration behaviour unchanged.
     */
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
