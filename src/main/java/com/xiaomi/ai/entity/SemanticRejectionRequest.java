/*
 * Mutable carrier that bundles an intention, the request properties and a response into one input
 * for semantic rejection. It has no logic: each field starts null and is only read or replaced
 * through its plain getters and setters.
 */
package com.xiaomi.ai.entity;

import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;

public class SemanticRejectionRequest {

  private EdgeIntention edgeIntention;
  private EdgeRequestProps edgeRequestProps;
  private EdgeResponse edgeResponse;

  public EdgeIntention getEdgeIntention() {
    return edgeIntention;
  }

  public EdgeRequestProps getEdgeRequestProps() {
    return edgeRequestProps;
  }

  public EdgeResponse getEdgeResponse() {
    return edgeResponse;
  }

  public void setEdgeIntention(
      EdgeIntention edgeIntention) {
    this.edgeIntention = edgeIntention;
  }

  public void setEdgeRequestProps(
      EdgeRequestProps edgeRequestProps) {
    this.edgeRequestProps = edgeRequestProps;
  }

  public void setEdgeResponse(
      EdgeResponse edgeResponse) {
    this.edgeResponse = edgeResponse;
  }
}
