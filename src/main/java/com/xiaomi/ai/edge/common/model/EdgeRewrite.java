/*
 * Contract for a rewrite step that also extends EdgeInitInterface: given request properties it
 * returns a Result carrying a query string and JSON tracking info, both plain settable fields.
 */
package com.xiaomi.ai.edge.common.model;

import com.fasterxml.jackson.databind.JsonNode;

public interface EdgeRewrite extends EdgeInitInterface {

  Result rewrite(EdgeRequestProps props);

  class Result {

    private String query;
    private JsonNode trackInfo;

    public String getQuery() {
      return query;
    }

    public JsonNode getTrackInfo() {
      return trackInfo;
    }

    public void setQuery(String rewriteQuery) {
      this.query = rewriteQuery;
    }

    public void setTrackInfo(JsonNode trackInfo) {
      this.trackInfo = trackInfo;
    }
  }
}
