package com.xiaomi.ai.utils;

import com.xiaomi.ai.api.intent.DialogStatus;
import com.xiaomi.ai.api.intent.Intention;
import com.xiaomi.ai.api.intent.IntentionInfo;
import com.xiaomi.ai.api.intent.IntentsWithRelation;
import com.xiaomi.ai.api.intent.SelfRelation;
import com.xiaomi.common.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntentionUtil {

    private static Logger LOGGER = LoggerFactory.getLogger(DataUtil.class);

    /**
     * 获取拒识intention
     *
     * @param query
     * @return
     */
    public static IntentsWithRelation generateNonsenseIntention(String query, String requestId) {
        try {
            // The intention uses the nonsense domain, the original query, a score of 0.0 and
            // FINISH status, and both optional fields are left empty.
            IntentionInfo intentionInfo = new IntentionInfo(Constant.NONSENSE_DOMAIN, query, 0.0, DialogStatus.FINISH,
                    Optional.empty(),
                    Optional.empty());

            Intention nonsenseIntention = new Intention<>(
                    Constant.NONSENSE_NONHUNMAN_NAME,
                    intentionInfo,
                    null,
                    Constant.NONSENSE_CATEGORY,
                    Constant.NONSENSE_SUB_CATEGORY,
                    requestId);
            // SelfRelation wraps the single intention without linking it to any other intent.
            IntentsWithRelation withRelation = new SelfRelation(nonsenseIntention);
            return withRelation;
        } catch (Exception e) {
            LOGGER.error("generateNonsenseIntention failure! exception:{}", e);
        }

        // On failure a default Intention is still wrapped, so callers never receive null.
        return new SelfRelation(new Intention<>());
    }


}
