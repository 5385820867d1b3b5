/*
 * Accepts confirm-style weekday intents, local or abroad, and returns the response CheckWeekUtil
 * builds from the environment and intention.
 */
package com.xiaomi.ai.domain.time.provider.skill;

import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.domain.time.provider.Utils.CheckWeekUtil;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeResponse;

import org.apache.commons.lang3.StringUtils;

public class CheckWeekSkill extends AbstractSkill{
    @Override
    public boolean isAccept(TimeIntention intent) {
        // Exact, null-safe comparisons. These are the ConfirmAction twins of AskWeekSkill's two
        // names, which keeps the two skills from overlapping.
        return StringUtils.equals(intent.getIntentName(), "ConfirmAction<object@Calendar[localWeekDay]>") ||
                StringUtils.equals(intent.getIntentName(), "ConfirmAction<object@Calendar[abroadWeekDay]>");
    }

    @Override
    public EdgeResponse provide(TimeIntention timeIntention, EdgeRequestEnv env) {
        return CheckWeekUtil.checkWeekResponse(env, timeIntention);
    }
}
