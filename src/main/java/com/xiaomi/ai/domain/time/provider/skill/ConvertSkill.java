/*
 * Takes the interval search intent and hands it to ConvertUtil.convertHandle, which builds the
 * whole response.
 */
package com.xiaomi.ai.domain.time.provider.skill;

import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.domain.time.provider.Utils.ConvertUtil;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeResponse;

import org.apache.commons.lang3.StringUtils;

public class ConvertSkill extends AbstractSkill {
    @Override
    public boolean isAccept(TimeIntention intent) {
        // A single exact name match; similar names such as intervalToFutureTime belong to
        // DurationSkill, not here.
        return StringUtils.equals("SearchAction<object@Calendar[interval]>",intent.getIntentName());
    }

    @Override
    public EdgeResponse provide(TimeIntention timeIntention, EdgeRequestEnv env) {
        return ConvertUtil.convertHandle(env, timeIntention);
    }
}
