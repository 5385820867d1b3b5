/*
 * Holds two lists of intention entries, one for accepting and one for rejecting. Both stay null
 * until set; nothing here decides which list wins when an intention appears in both.
 */
package com.xiaomi.ai.entity.data;

import java.util.List;

public class IntentionConfig {
  private List<IntentionEntity> acceptIntentList;
  private List<IntentionEntity> rejectIntentList;

  public List<IntentionEntity> getAcceptIntentList() {
    return acceptIntentList;
  }

  public List<IntentionEntity> getRejectIntentList() {
    return rejectIntentList;
  }

  public void setAcceptIntentList(
      List<IntentionEntity> acceptIntentList) {
    this.acceptIntentList = acceptIntentList;
  }

  public void setRejectIntentList(
      List<IntentionEntity> rejectIntentList) {
    this.rejectIntentList = rejectIntentList;
  }
}
