/*
 * Accepts the two interval-to-future intents, one for a time and one for a date, and passes them
 * to DurationFactory.handle to build the response.
 */
package com.xiaomi.ai.domain.time.provider.skill;

import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.domain.time.provider.skill.duration.DurationFactory;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeResponse;

import org.apache.commons.lang3.StringUtils;

public class DurationSkill extends AbstractSkill {
    @Override
    public boolean isAccept(TimeIntention intent) {
        // Both names go to one handler, so any difference between time and date targets has to be
        // handled inside DurationFactory.
        return StringUtils.equals("SearchAction<object@Calendar[intervalToFutureTime]>",intent.getIntentName())||StringUtils.equals("SearchAction<object@Calendar[intervalToFutureDate]>",intent.getIntentName());
    }

    @Override
    public EdgeResponse provide(TimeIntention timeIntention, EdgeRequestEnv env) {
        return DurationFactory.handle(env, timeIntention);
    }
}
