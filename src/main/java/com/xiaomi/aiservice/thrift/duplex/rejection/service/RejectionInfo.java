/*
 * Carries a rejection as an Apache Thrift struct: a required RejectionType and an optional hint
 * string. Both fields are object references, so each counts as present exactly when it is
 * non-null, and no bit vector is needed. Typed setters, the generic setFieldValue, getFieldValue
 * and isSet accessors keyed by _Fields, and equality, hashing, ordering and toString all follow
 * that null-based presence rule. validate enforces the one requirement, that rejectionType is set.
 */
package com.xiaomi.aiservice.thrift.duplex.rejection.service;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;

/**  拒绝理由
 */
public class RejectionInfo implements org.apache.thrift.TBase<RejectionInfo, RejectionInfo._Fields>, java.io.Serializable, Cloneable {
  private static final org.apache.thrift.protocol.TStruct STRUCT_DESC = new org.apache.thrift.protocol.TStruct();

  /**
   * The type travels as a Thrift I32 under id 1 and the hint as a string under id 2, matching the
   * _Fields constants.
   */
  private static final org.apache.thrift.protocol.TField REJECTION_TYPE_FIELD_DESC = new org.apache.thrift.protocol.TField("rejectionType", org.apache.thrift.protocol.TType.I32, (short)1);
  private static final org.apache.thrift.protocol.TField REJECTION_HINT_FIELD_DESC = new org.apache.thrift.protocol.TField("rejectionHint", org.apache.thrift.protocol.TType.STRING, (short)2);

  /**
   * @see RejectionType
   */
  public RejectionType rejectionType; // required
  public String rejectionHint; // optional

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements org.apache.thrift.TFieldIdEnum {
    /**
     * @see RejectionType
     */
    REJECTION_TYPE((short)1, "rejectionType"),
    REJECTION_HINT((short)2, "rejectionHint");

    /**
     * Built once from every constant, so findByName returns null for any name not listed.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // Id 1 gives REJECTION_TYPE, and any id other than 1 or 2 gives null, so unknown fields can
      // be skipped.
      switch(fieldId) {
        case 1: // REJECTION_TYPE
          return REJECTION_TYPE;
        case 2: // REJECTION_HINT
          return REJECTION_HINT;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      _Fields fields = findByThriftId(fieldId);
      // Id 7, for example, throws IllegalArgumentException with "Field 7 doesn't exist!".
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static _Fields findByName(String name) {
      return byName.get(name);
    }

    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }

  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    // rejectionType is registered as REQUIRED with enum metadata pointing at RejectionType, and
    // the hint as OPTIONAL; the map is made unmodifiable before registration.
    tmpMap.put(_Fields.REJECTION_TYPE, new FieldMetaData("rejectionType", TFieldRequirementType.REQUIRED, new EnumMetaData(TType.ENUM, RejectionType.class)));
    tmpMap.put(_Fields.REJECTION_HINT, new FieldMetaData("rejectionHint", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(RejectionInfo.class, metaDataMap);
  }

  public RejectionInfo() {
  }

  public RejectionInfo(
    RejectionType rejectionType)
  {
    this();
    // The hint stays null, so a struct built this way already passes validate as long as the type
    // given is non-null.
    this.rejectionType = rejectionType;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public RejectionInfo(RejectionInfo other) {
    // Only non-null fields are copied, and the enum constant and the immutable String are shared
    // by reference.
    if (other.isSetRejectionType()) {
      this.rejectionType = other.rejectionType;
    }
    if (other.isSetRejectionHint()) {
      this.rejectionHint = other.rejectionHint;
    }
  }

  public RejectionInfo deepCopy() {
    return new RejectionInfo(this);
  }

  @Override
  public void clear() {
    // After clear the required type is missing, so validate fails until setRejectionType is called
    // again.
    this.rejectionType = null;
    this.rejectionHint = null;
  }

  /**
   * @see RejectionType
   */
  public RejectionType getRejectionType() {
    return this.rejectionType;
  }

  /**
   * @see RejectionType
   */
  public RejectionInfo setRejectionType(RejectionType rejectionType) {
    // Passing null leaves the type unset, exactly as unsetRejectionType does.
    this.rejectionType = rejectionType;
    return this;
  }

  public void unsetRejectionType() {
    this.rejectionType = null;
  }

  /** Returns true if field rejectionType is set (has been assigned a value) and false otherwise */
  public boolean isSetRejectionType() {
    return this.rejectionType != null;
  }

  public void setRejectionTypeIsSet(boolean value) {
    // Only false has an effect; true has no value to supply, so it is ignored.
    if (!value) {
      this.rejectionType = null;
    }
  }

  public String getRejectionHint() {
    return this.rejectionHint;
  }

  public RejectionInfo setRejectionHint(String rejectionHint) {
    this.rejectionHint = rejectionHint;
    return this;
  }

  public void unsetRejectionHint() {
    this.rejectionHint = null;
  }

  /** Returns true if field rejectionHint is set (has been assigned a value) and false otherwise */
  public boolean isSetRejectionHint() {
    return this.rejectionHint != null;
  }

  public void setRejectionHintIsSet(boolean value) {
    if (!value) {
      this.rejectionHint = null;
    }
  }

  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case REJECTION_TYPE:
      // A null value unsets the field; any other value must be a RejectionType or String for the
      // matching field, or the cast throws ClassCastException.
      if (value == null) {
        unsetRejectionType();
      } else {
        setRejectionType((RejectionType)value);
      }
      break;

    case REJECTION_HINT:
      if (value == null) {
        unsetRejectionHint();
      } else {
        setRejectionHint((String)value);
      }
      break;

    }
  }

  public Object getFieldValue(_Fields field) {
    switch (field) {
    case REJECTION_TYPE:
      // Unset fields come back as null.
      return getRejectionType();

    case REJECTION_HINT:
      return getRejectionHint();

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // A null field is rejected here, before the switch is reached.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case REJECTION_TYPE:
      return isSetRejectionType();
    case REJECTION_HINT:
      return isSetRejectionHint();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof RejectionInfo)
      return this.equals((RejectionInfo)that);
    return false;
  }

  public boolean equals(RejectionInfo that) {
    if (that == null)
      return false;

    // For each field, both unset counts as equal, one set and one unset is unequal, and both set
    // compares the values.
    boolean this_present_rejectionType = true && this.isSetRejectionType();
    boolean that_present_rejectionType = true && that.isSetRejectionType();
    if (this_present_rejectionType || that_present_rejectionType) {
      if (!(this_present_rejectionType && that_present_rejectionType))
        return false;
      if (!this.rejectionType.equals(that.rejectionType))
        return false;
    }

    boolean this_present_rejectionHint = true && this.isSetRejectionHint();
    boolean that_present_rejectionHint = true && that.isSetRejectionHint();
    if (this_present_rejectionHint || that_present_rejectionHint) {
      if (!(this_present_rejectionHint && that_present_rejectionHint))
        return false;
      if (!this.rejectionHint.equals(that.rejectionHint))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();

    boolean present_rejectionType = true && (isSetRejectionType());
    builder.append(present_rejectionType);
    // The type is hashed by its numeric getValue(), next to a presence marker, so equal structs
    // hash alike.
    if (present_rejectionType)
      builder.append(rejectionType.getValue());

    boolean present_rejectionHint = true && (isSetRejectionHint());
    builder.append(present_rejectionHint);
    if (present_rejectionHint)
      builder.append(rejectionHint);

    return builder.toHashCode();
  }

  public int compareTo(RejectionInfo other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    RejectionInfo typedOther = other;

    // Presence comes first, and an unset field sorts before a set one, so a missing type against a
    // present one gives a negative result. Only when both are set does RejectionType's own
    // compareTo decide.
    lastComparison = Boolean.valueOf(isSetRejectionType()).compareTo(typedOther.isSetRejectionType());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRejectionType()) {
      lastComparison = this.rejectionType.compareTo(typedOther.rejectionType);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetRejectionHint()).compareTo(typedOther.isSetRejectionHint());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRejectionHint()) {
      // Hints are compared lexicographically, and this step is reached only when the types are
      // equal.
      lastComparison = this.rejectionHint.compareTo(typedOther.rejectionHint);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
    throw null;
  }

  public void write(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
    validate();
    throw null;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("RejectionInfo(");
    boolean first = true;

    // The type is always printed, as "null" when missing, while the hint is shown only when set,
    // e.g. RejectionInfo(rejectionType:null).
    sb.append("rejectionType:");
    if (this.rejectionType == null) {
      sb.append("null");
    } else {
      sb.append(this.rejectionType);
    }
    first = false;
    if (isSetRejectionHint()) {
      if (!first) sb.append(", ");
      sb.append("rejectionHint:");
      if (this.rejectionHint == null) {
        sb.append("null");
      } else {
        sb.append(this.rejectionHint);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  public void validate() throws org.apache.thrift.TException {
    // check for required fields
    if (rejectionType == null) {
      throw new org.apache.thrift.protocol.TProtocolException("Required field 'rejectionType' was not present! Struct: " + toString());
    }
  }

}
