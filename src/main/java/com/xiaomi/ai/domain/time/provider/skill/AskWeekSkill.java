/*
 * Accepts weekday search intents, local or abroad, and has AskWeekUtil build the answer from the
 * environment and intention.
 */
package com.xiaomi.ai.domain.time.provider.skill;

import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.domain.time.provider.Utils.AskWeekUtil;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeResponse;

import org.apache.commons.lang3.StringUtils;

public class AskWeekSkill extends AbstractSkill {
    @Override
    public boolean isAccept(TimeIntention intent) {
        // Only the SearchAction forms match here; the ConfirmAction weekday intents are left to
        // CheckWeekSkill.
        return StringUtils.equals(intent.getIntentName(), "SearchAction<object@Calendar[localWeekDay]>") ||
                StringUtils.equals(intent.getIntentName(), "SearchAction<object@Calendar[abroadWeekDay]>");
    }

    @Override
    public EdgeResponse provide(TimeIntention timeIntention, EdgeRequestEnv env) {
        return AskWeekUtil.askWeekResponse(env, timeIntention);
    }
}
