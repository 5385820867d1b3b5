package com.xiaomi.ai.domain.phoneCall.provider;

import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;

/**
 * A single entry point that turns a recognised intention and the request properties into an edge
 * response.
 */
public interface BaseProvider {
    EdgeResponse provide(EdgeIntention intention, EdgeRequestProps props);
}
