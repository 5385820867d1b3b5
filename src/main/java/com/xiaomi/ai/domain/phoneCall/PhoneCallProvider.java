/*
 * Routes each provide call to one of two BaseProvider implementations: the car provider when the
 * request's app id equals MI_AUTO_APP_ID or RequestPropsUtils.isMiAuto accepts its contexts, and
 * the phone provider otherwise. Both providers are created once per instance and reused for every
 * request.
 */
package com.xiaomi.ai.domain.phoneCall;

import com.xiaomi.ai.domain.phoneCall.provider.BaseProvider;
import com.xiaomi.ai.domain.phoneCall.provider.CarProvider;
import com.xiaomi.ai.domain.phoneCall.provider.PhoneProvider;
import com.xiaomi.ai.domain.phoneCall.utils.JsonUtils;
import com.xiaomi.ai.domain.phoneCall.utils.RequestPropsUtils;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhoneCallProvider {
    private static final Logger logger = LoggerFactory.getLogger(PhoneCallProvider.class);
    private static final String MI_AUTO_APP_ID = "YOUR_CAR_APP_ID";

    private BaseProvider carProvider = new CarProvider();
    private BaseProvider phoneProvider = new PhoneProvider();

    public EdgeResponse provide(EdgeIntention edgeIntention, EdgeRequestProps edgeRequestProps) {
        String appId = edgeRequestProps.getRequestEnv().getAppId();
        String requestId = edgeRequestProps.getRequestEnv().getRequestId();

        logger.info("PhonecallProvider requestId:{},appId:{}", requestId, appId);
        // Each request logs its app id and the full JSON of the props and the intention, all
        // tagged with the request id.
        logger.info("PhonecallProvider requestId:{},edgeRequestProps:{}", requestId, JsonUtils.toJson(edgeRequestProps));
        logger.info("PhoneCallProvider requestId:{},edgeIntention:{}", requestId, JsonUtils.toJson(edgeIntention));

        // The app-id test runs first, so a matching id picks the car provider without consulting
        // the contexts.
        if (appId.equals(MI_AUTO_APP_ID) || RequestPropsUtils.isMiAuto(edgeRequestProps.getContexts())) {
            return carProvider.provide(edgeIntention, edgeRequestProps);
        }

        return phoneProvider.provide(edgeIntention, edgeRequestProps);
    }
}
