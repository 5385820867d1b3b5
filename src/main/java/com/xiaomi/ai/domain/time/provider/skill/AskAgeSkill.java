/*
 * Handles the single age-query intent by exact name match and leaves all response building to
 * AskAgeUtil, which gets the request environment and the intention.
 */
package com.xiaomi.ai.domain.time.provider.skill;

import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.domain.time.provider.Utils.AskAgeUtil;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeResponse;

import org.apache.commons.lang3.StringUtils;

public class AskAgeSkill extends AbstractSkill {
    @Override
    public boolean isAccept(TimeIntention intent) {
        // StringUtils.equals is null-safe, so a missing intent name returns false rather than
        // throwing.
        return StringUtils.equals("SearchAction<object@Calendar[age]>",intent.getIntentName());
    }

    @Override
    public EdgeResponse provide(TimeIntention timeIntention, EdgeRequestEnv env) {
        return AskAgeUtil.askAgeResponse(env, timeIntention);
    }
}
