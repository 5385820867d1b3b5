/*
 * Answers whether a year is a leap year or a common year. It looks in the query text for the words
 * for leap year and common year, and asks TimeUtil whether the intention's year is leap. It then
 * builds a spoken yes or no sentence that starts with the start time token. The sentence goes into
 * a TimeParam, which GenerateInstruction turns into the response.
 */
package com.xiaomi.ai.domain.time.provider.skill;

import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.domain.time.provider.Utils.GenerateInstruction;
import com.xiaomi.ai.domain.time.provider.Utils.TimeUtil;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeResponse;

import org.apache.commons.lang3.StringUtils;

public class LeapSkill extends AbstractSkill {
    @Override
    public EdgeResponse provide(TimeIntention timeIntention, EdgeRequestEnv env) {
        TimeParam param = new TimeParam();
        StringBuilder sb = new StringBuilder();
        // Both flags come from the raw query text, not from intent slots. A query that names
        // neither word falls through to the fallback reply.
        boolean isQuestionLeap = timeIntention.getQuery().contains("闰年");
        boolean isQuestionBlank = timeIntention.getQuery().contains("平年");
        boolean isLeapYear = TimeUtil.isLeapYear(timeIntention);
        // Branch order matters only when the query contains both words: then a leap year is
        // reported as leap and a common year as common.
        if (isLeapYear && isQuestionLeap) {
            sb.append(timeIntention.getStartTimeToken());
            sb.append("是闰年");
        } else if (!isLeapYear && isQuestionBlank) {
            sb.append(timeIntention.getStartTimeToken());
            sb.append("是平年");
        } else if (isLeapYear && isQuestionBlank) {
            sb.append(timeIntention.getStartTimeToken());
            sb.append("不是平年");
        } else if (!isLeapYear && isQuestionLeap) {
            sb.append(timeIntention.getStartTimeToken());
            sb.append("不是闰年");
        } else {
            // Reached only when the query contains neither word; the reply says the question is
            // still being learned.
            sb.append("这个问题小爱正在学习呢");
        }
        param.setSpeak(sb.toString());
        return GenerateInstruction.getInstruction(env.getRequestId(), timeIntention, param);
    }

    @Override
    public boolean isAccept(TimeIntention intent) {
        return StringUtils.equals("ConfirmAction<object@Calendar[leapYear]>",intent.getIntentName());
    }
}
