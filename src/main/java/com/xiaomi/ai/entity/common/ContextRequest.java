/*
 * Mutable holder for a query and two flags, with defaults so an unset request is usable: an empty
 * query, a wake-up flag kept as the string "true", and not duplex-rejected.
 */
package com.xiaomi.ai.entity.common;

public class ContextRequest {

  private String query = "";
  private String wakeUp = "true";
  private boolean duplexRejected = false;

  public String getQuery() {
    return query;
  }

  public String getWakeUp() {
    return wakeUp;
  }

  public boolean isDuplexRejected() {
    return duplexRejected;
  }

  public void setDuplexRejected(boolean duplexRejected) {
    this.duplexRejected = duplexRejected;
  }

  public void setQuery(String query) {
    this.query = query;
  }

  public void setWakeUp(String wakeUp) {
    this.wakeUp = wakeUp;
  }
}
