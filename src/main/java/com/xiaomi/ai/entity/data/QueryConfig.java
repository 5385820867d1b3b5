/*
 * Holds accept and reject lists of query strings; both stay null until set and are returned as the
 * same list objects that were stored.
 */
package com.xiaomi.ai.entity.data;

import java.util.List;

public class QueryConfig {
  private List<String> acceptQueryList;
  private List<String> rejectQueryList;

  public List<String> getAcceptQueryList() {
    return acceptQueryList;
  }

  public void setAcceptQueryList(List<String> acceptQueryList) {
    this.acceptQueryList = acceptQueryList;
  }

  public List<String> getRejectQueryList() {
    return rejectQueryList;
  }

  public void setRejectQueryList(List<String> rejectQueryList) {
    this.rejectQueryList = rejectQueryList;
  }
}
