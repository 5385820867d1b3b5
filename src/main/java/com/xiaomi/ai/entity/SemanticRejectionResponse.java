/*
 * Mutable result holder pairing an intention and a response with a rejection type. The fields
 * start null and are set and read only through plain accessors; nothing here checks that the three
 * values agree.
 */
package com.xiaomi.ai.entity;

import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeResponse;
import com.xiaomi.aiservice.thrift.duplex.rejection.service.RejectionType;

public class SemanticRejectionResponse {

  private EdgeIntention edgeIntention;
  private EdgeResponse edgeResponse;
  private RejectionType rejectionType;

  public EdgeIntention getEdgeIntention() {
    return edgeIntention;
  }

  public EdgeResponse getEdgeResponse() {
    return edgeResponse;
  }

  public RejectionType getRejectionType() {
    return rejectionType;
  }

  public void setEdgeIntention(
      EdgeIntention edgeIntention) {
    this.edgeIntention = edgeIntention;
  }

  public void setEdgeResponse(
      EdgeResponse edgeResponse) {
    this.edgeResponse = edgeResponse;
  }

  public void setRejectionType(
      RejectionType rejectionType) {
    this.rejectionType = rejectionType;
  }
}
