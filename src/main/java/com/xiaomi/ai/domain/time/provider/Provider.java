/*
 * Routes a time-domain NLU result to a skill. provider rejects missing or zero-score intents,
 * builds a TimeIntention with TimeIntentionUtil and passes it to dispatch. dispatch asks a fixed
 * list of skills in order, and the first that accepts produces the EdgeResponse.
 * buildTimeIntention is a separate path: it turns an NLU JSON object into a TimeIntention with
 * Gson and fills in the start and end token descriptions.
 */
package com.xiaomi.ai.domain.time.provider;

import com.google.common.collect.Lists;
import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.domain.time.provider.skill.AbstractSkill;
import com.xiaomi.ai.domain.time.provider.skill.AskAgeSkill;
import com.xiaomi.ai.domain.time.provider.skill.AskDateSkill;
import com.xiaomi.ai.domain.time.provider.skill.AskTimeSkill;
import com.xiaomi.ai.domain.time.provider.skill.AskWeekSkill;
import com.xiaomi.ai.domain.time.provider.skill.CheckDateSkill;
import com.xiaomi.ai.domain.time.provider.skill.CheckWeekSkill;
import com.xiaomi.ai.domain.time.provider.skill.ConvertSkill;
import com.xiaomi.ai.domain.time.provider.skill.DurationSkill;
import com.xiaomi.ai.domain.time.provider.skill.LeapSkill;
import com.xiaomi.ai.domain.time.provider.skill.SolarLunarConversionSkill;
import com.xiaomi.ai.domain.time.util.GsonUtils;
import com.xiaomi.ai.domain.time.util.TimeIntentionUtil;
import com.xiaomi.ai.domain.time.util.parseTokenDesc;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeResponse;

import java.util.List;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Provider {

    private static Logger LOGGER = LoggerFactory.getLogger(Provider.class);

    public static TimeIntention buildTimeIntention(JSONObject nluIntentResult) {
        TimeIntention timeIntention = new TimeIntention();
        // If Gson fails, the fresh empty TimeIntention is returned. If a later token-description
        // step fails, the parsed object is returned with only the earlier fields set.
        try {
            timeIntention = GsonUtils.gson.fromJson(nluIntentResult.toString(), TimeIntention.class);
            timeIntention.setStTokenDesc(parseTokenDesc.getTokenDesc(timeIntention.getStartTime()));
            timeIntention.setEtTokenDesc(parseTokenDesc.getTokenDesc(timeIntention.getEndTime()));

        } catch (Exception e) {
            LOGGER.error("异常: failed to build TimeIntention from {}", nluIntentResult, e);
        }
        return timeIntention;
    }


    public static EdgeResponse dispatch(TimeIntention timeIntention, EdgeRequestEnv edgeRequestEnv) {
        // The list is rebuilt on every call, and its order is the priority: when several skills
        // accept an intent, only the earliest one listed here runs.
        List<AbstractSkill> skillList = Lists.newArrayList(
                new AskTimeSkill(), new AskDateSkill(), new AskWeekSkill(), new CheckWeekSkill(),
                new CheckDateSkill(), new ConvertSkill(), new LeapSkill(), new AskAgeSkill(),
                new SolarLunarConversionSkill(), new DurationSkill()
        );

        for (AbstractSkill skill : skillList) {
            if (skill.isAccept(timeIntention)) {
                return skill.provide(timeIntention, edgeRequestEnv);
            }
        }
        // When no skill accepts, an empty EdgeResponse is returned, the same value provider
        // returns for rejected input.
        return new EdgeResponse();
    }

    /**
     * 将NLU返回结果组装为{@link TimeIntention}对象，并结合EdgeRequestEnv信息
     * 分发给第一个能够接受该意图的技能处理，无法处理时返回空的EdgeResponse
     */
    public static EdgeResponse provider(EdgeIntention intentResult, EdgeRequestEnv edgeRequestEnv){
        EdgeResponse botAnswerResult = new EdgeResponse();
        // A score of exactly 0 is treated like a missing intent; any other score, however small,
        // goes on to dispatch.
        if (intentResult == null
                || intentResult.getIntentsWithRelation() == null
                || intentResult.getScore() == 0d) {
            return botAnswerResult;
        }

        //step1.组装TimeIntention对象
        TimeIntention timeIntention = TimeIntentionUtil.getTimeIntention(edgeRequestEnv, intentResult);
        LOGGER.info("timeIntention: {}", timeIntention);

        //step2.分发给技能处理
        return dispatch(timeIntention, edgeRequestEnv);

    }

}
