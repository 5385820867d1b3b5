/*
 * Routes time questions to AskTimeUtil. It accepts four intent names, covering search and confirm
 * actions for both world and local time.
 */
package com.xiaomi.ai.domain.time.provider.skill;

import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.domain.time.provider.Utils.AskTimeUtil;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeResponse;

import org.apache.commons.lang3.StringUtils;

public class AskTimeSkill extends AbstractSkill {
    @Override
    public boolean isAccept(TimeIntention intent) {
        // Confirm-style time intents match here too, so a yes/no question about the time gets the
        // same builder as a plain lookup. The confirm forms for dates and weekdays go to
        // CheckDateSkill and CheckWeekSkill instead.
        return StringUtils.equals(intent.getIntentName(), "SearchAction<object@Calendar[worldTime]>") ||
                StringUtils.equals(intent.getIntentName(), "SearchAction<object@Calendar[localTime]>") ||
                StringUtils.equals(intent.getIntentName(), "ConfirmAction<object@Calendar[worldTime]>") ||
                StringUtils.equals(intent.getIntentName(), "ConfirmAction<object@Calendar[localTime]>");
    }

    @Override
    public EdgeResponse provide(TimeIntention timeIntention, EdgeRequestEnv env) {
        return AskTimeUtil.askTimeResponse(env, timeIntention);
    }
}
