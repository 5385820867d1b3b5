/*
 * Answers confirm-style questions about world or local dates by handing the environment and
 * intention to CheckDateUtil.checkDate.
 */
package com.xiaomi.ai.domain.time.provider.skill;

import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.domain.time.provider.Utils.CheckDateUtil;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeResponse;

import org.apache.commons.lang3.StringUtils;

public class CheckDateSkill extends AbstractSkill {
    @Override
    public boolean isAccept(TimeIntention intent) {
        // These are the ConfirmAction counterparts of the two names AskDateSkill accepts, so the
        // two skills never accept the same intent.
        return StringUtils.equals("ConfirmAction<object@Calendar[worldDate]>",intent.getIntentName()) ||
                StringUtils.equals("ConfirmAction<object@Calendar[localDate]>",intent.getIntentName());
    }

    @Override
    public EdgeResponse provide(TimeIntention timeIntention, EdgeRequestEnv env) {
        return CheckDateUtil.checkDate(env, timeIntention);
    }
}
