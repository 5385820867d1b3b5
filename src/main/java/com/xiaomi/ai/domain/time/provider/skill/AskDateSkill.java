/*
 * Claims the search intents for world and local dates and passes them to AskDateUtil, environment
 * first, to build the response.
 */
package com.xiaomi.ai.domain.time.provider.skill;

import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.domain.time.provider.Utils.AskDateUtil;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeResponse;

import org.apache.commons.lang3.StringUtils;

public class AskDateSkill extends AbstractSkill {
    @Override
    public boolean isAccept(TimeIntention intent) {
        // Both date variants go to the same handler; any other intent name, or a null one, yields
        // false.
        return StringUtils.equals("SearchAction<object@Calendar[worldDate]>",intent.getIntentName()) ||
                StringUtils.equals("SearchAction<object@Calendar[localDate]>",intent.getIntentName());
    }

    @Override
    public EdgeResponse provide(TimeIntention timeIntention, EdgeRequestEnv env) {
        return AskDateUtil.askDateResponse(env, timeIntention);
    }
}
