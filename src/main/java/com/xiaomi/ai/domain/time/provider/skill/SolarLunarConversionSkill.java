/*
 * Accepts the solar–lunar conversion intent and delegates building the response to
 * SolarLunarConversionUtil.ConversionResponse.
 */
package com.xiaomi.ai.domain.time.provider.skill;

import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.domain.time.provider.Utils.SolarLunarConversionUtil;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeResponse;

import org.apache.commons.lang3.StringUtils;

public class SolarLunarConversionSkill extends AbstractSkill {
    @Override
    public boolean isAccept(TimeIntention intent) {
        // This is the only skill here that matches an ActivateAction name; the others match
        // SearchAction or ConfirmAction forms.
        return StringUtils.equals("ActivateAction<object@Calendar[solarLunarConversion]>",intent.getIntentName());
    }

    @Override
    public EdgeResponse provide(TimeIntention timeIntention, EdgeRequestEnv env) {
        return SolarLunarConversionUtil.ConversionResponse(env, timeIntention);
    }
}
