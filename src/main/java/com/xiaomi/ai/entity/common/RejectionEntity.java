/*
 * Pairs a rejection type with a flag telling whether it takes effect. Both are set in the
 * constructor and can be changed later through setters, and the type may be null, since nothing
 * checks it.
 */
package com.xiaomi.ai.entity.common;

import com.xiaomi.aiservice.thrift.duplex.rejection.service.RejectionType;

public class RejectionEntity {
  private RejectionType rejectionType;

  private boolean isEffective;

  public RejectionEntity(boolean isEffective, RejectionType rejectionType) {
    this.isEffective = isEffective;
    this.rejectionType = rejectionType;
  }

  public RejectionType getRejectionType() {
    return rejectionType;
  }

  public boolean isEffective() {
    return isEffective;
  }

  public void setEffective(boolean effective) {
    isEffective = effective;
  }

  public void setRejectionType(RejectionType rejectionType) {
    this.rejectionType = rejectionType;
  }
}
