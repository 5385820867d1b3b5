/*
 * Holds the five fields of a key-creation request and moves them to and from a Thrift protocol.
 * read fills the fields from the wire and write emits them, and both call validate, which rejects
 * a struct lacking keyCategory or keyType. Presence is tracked two ways: the three primitives
 * (owner, keyGroup, keyLength) each have a bit in one shared BitSet, while the two strings count
 * as present when non-null. The _Fields enum and metaDataMap let generic Thrift code address
 * fields by id or name. equals, hashCode, compareTo and toString build on the same presence
 * checks.
 */
package com.xiaomi.ai.thrift.secretkey;

import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.meta_data.FieldValueMetaData;

public class CreateKeyRequest implements org.apache.thrift.TBase<CreateKeyRequest, CreateKeyRequest._Fields>, java.io.Serializable, Cloneable, Comparable<CreateKeyRequest> {
  /**
   * The struct descriptor is only handed to writeStructBegin in write. Each field descriptor below
   * pairs a wire id with its wire type, and write uses it for the header of that field.
   */
  private static final org.apache.thrift.protocol.TStruct STRUCT_DESC = new org.apache.thrift.protocol.TStruct();
  private static final org.apache.thrift.protocol.TField OWNER_FIELD_DESC = new org.apache.thrift.protocol.TField("owner", org.apache.thrift.protocol.TType.I64, (short)1);
  private static final org.apache.thrift.protocol.TField KEY_CATEGORY_FIELD_DESC = new org.apache.thrift.protocol.TField("keyCategory", org.apache.thrift.protocol.TType.STRING, (short)2);
  private static final org.apache.thrift.protocol.TField KEY_GROUP_FIELD_DESC = new org.apache.thrift.protocol.TField("keyGroup", org.apache.thrift.protocol.TType.I64, (short)3);
  private static final org.apache.thrift.protocol.TField KEY_TYPE_FIELD_DESC = new org.apache.thrift.protocol.TField("keyType", org.apache.thrift.protocol.TType.STRING, (short)4);
  private static final org.apache.thrift.protocol.TField KEY_LENGTH_FIELD_DESC = new org.apache.thrift.protocol.TField("keyLength", org.apache.thrift.protocol.TType.I16, (short)5);

  /**
   * owner, keyGroup and keyLength are primitives and cannot be null, so their presence lives in
   * __isset_bit_vector. keyCategory and keyType are present exactly when non-null.
   */
  public long owner; // required
  public String keyCategory; // required
  public long keyGroup; // required
  public String keyType; // required
  public short keyLength; // optional

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements org.apache.thrift.TFieldIdEnum {
    OWNER((short)1, "owner"),
    KEY_CATEGORY((short)2, "keyCategory"),
    KEY_GROUP((short)3, "keyGroup"),
    KEY_TYPE((short)4, "keyType"),
    KEY_LENGTH((short)5, "keyLength");

    /**
     * Filled once in the static block from every constant, so findByName is a single map lookup.
     * An unknown name yields null.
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
      // Ids 1 to 5 match the wire ids in the field descriptors and in read. Any other id gives
      // null, which fieldForId passes straight on.
      switch(fieldId) {
        case 1: // OWNER
          return OWNER;
        case 2: // KEY_CATEGORY
          return KEY_CATEGORY;
        case 3: // KEY_GROUP
          return KEY_GROUP;
        case 4: // KEY_TYPE
          return KEY_TYPE;
        case 5: // KEY_LENGTH
          return KEY_LENGTH;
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
      // For example, id 9 throws IllegalArgumentException with the message "Field 9 doesn't
      // exist!".
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static _Fields findByName(String name) {
      return byName.get(name);
    }

    /**
     * Fixed per constant. getThriftFieldId and getFieldName let protocol-level code map between
     * the enum, wire ids and names.
     */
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

  // isset id assignments
  private static final int __OWNER_ISSET_ID = 0;
  /**
   * Bit positions in __isset_bit_vector are 0 for owner, 1 for keyGroup and 2 for keyLength. The
   * strings need no bit.
   */
  private static final int __KEYGROUP_ISSET_ID = 1;
  private static final int __KEYLENGTH_ISSET_ID = 2;
  /**
   * Shared by the setters, unsetters, copy constructor and clear. A primitive keeps its last value
   * after its bit is cleared, so code must read the bit, not the value, to tell whether the field
   * was assigned.
   */
  private BitSet __isset_bit_vector = new BitSet(3);

  /**
   * Requirement levels are REQUIRED for keyCategory and keyType, DEFAULT for owner and keyGroup,
   * and OPTIONAL for keyLength. Only the two REQUIRED fields are enforced, by validate.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.OWNER, new FieldMetaData("owner", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I64)));
    tmpMap.put(_Fields.KEY_CATEGORY, new FieldMetaData("keyCategory", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.KEY_GROUP, new FieldMetaData("keyGroup", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I64)));
    tmpMap.put(_Fields.KEY_TYPE, new FieldMetaData("keyType", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.KEY_LENGTH, new FieldMetaData("keyLength", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I16)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers the map under this class in Thrift's shared metadata registry, so generic code can
    // look it up by class.
    FieldMetaData.addStructMetaDataMap(CreateKeyRequest.class, metaDataMap);
  }

  /**
   * Leaves every bit clear and both strings null. Such an instance fails validate until both
   * strings are assigned.
   */
  public CreateKeyRequest() {
  }

  /**
   * Marks owner and keyGroup present but leaves keyLength unset, so write omits it. Null strings
   * are accepted here and only rejected later by validate.
   */
  public CreateKeyRequest(
    long owner,
    String keyCategory,
    long keyGroup,
    String keyType)
  {
    this();
    this.owner = owner;
    setOwnerIsSet(true);
    this.keyCategory = keyCategory;
    this.keyGroup = keyGroup;
    setKeyGroupIsSet(true);
    this.keyType = keyType;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public CreateKeyRequest(CreateKeyRequest other) {
    // Clearing and then OR-ing makes this object's presence bits an exact copy of other's.
    // keyLength is copied even when unset, but its bit still decides whether it counts.
    __isset_bit_vector.clear();
    __isset_bit_vector.or(other.__isset_bit_vector);
    this.owner = other.owner;
    if (other.isSetKeyCategory()) {
      this.keyCategory = other.keyCategory;
    }
    this.keyGroup = other.keyGroup;
    if (other.isSetKeyType()) {
      this.keyType = other.keyType;
    }
    this.keyLength = other.keyLength;
  }

  public CreateKeyRequest deepCopy() {
    return new CreateKeyRequest(this);
  }

  /**
   * Returns the object to the state of the no-arg constructor: bits cleared, primitives zeroed,
   * strings null.
   */
  public void clear() {
    setOwnerIsSet(false);
    this.owner = 0;
    this.keyCategory = null;
    setKeyGroupIsSet(false);
    this.keyGroup = 0;
    this.keyType = null;
    setKeyLengthIsSet(false);
    this.keyLength = 0;
  }

  public long getOwner() {
    return this.owner;
  }

  public CreateKeyRequest setOwner(long owner) {
    this.owner = owner;
    setOwnerIsSet(true);
    return this;
  }

  /**
   * Clears only the bit. owner keeps its value, which getOwner returns and which write, equals and
   * toString still use, since none of them check this bit.
   */
  public void unsetOwner() {
    __isset_bit_vector.clear(__OWNER_ISSET_ID);
  }

  /** Returns true if field owner is set (has been assigned a value) and false otherwise */
  public boolean isSetOwner() {
    return __isset_bit_vector.get(__OWNER_ISSET_ID);
  }

  public void setOwnerIsSet(boolean value) {
    __isset_bit_vector.set(__OWNER_ISSET_ID, value);
  }

  public String getKeyCategory() {
    return this.keyCategory;
  }

  public CreateKeyRequest setKeyCategory(String keyCategory) {
    this.keyCategory = keyCategory;
    return this;
  }

  /**
   * For a string field, unsetting means nulling the value. Presence comes back only by assigning a
   * non-null string.
   */
  public void unsetKeyCategory() {
    this.keyCategory = null;
  }

  /** Returns true if field keyCategory is set (has been assigned a value) and false otherwise */
  public boolean isSetKeyCategory() {
    return this.keyCategory != null;
  }

  /**
   * Passing true has no effect, since there is no bit to set; only false changes state, by nulling
   * the value.
   */
  public void setKeyCategoryIsSet(boolean value) {
    if (!value) {
      this.keyCategory = null;
    }
  }

  public long getKeyGroup() {
    return this.keyGroup;
  }

  public CreateKeyRequest setKeyGroup(long keyGroup) {
    this.keyGroup = keyGroup;
    setKeyGroupIsSet(true);
    return this;
  }

  /**
   * As with owner, the value stays in place. write, equals and hashCode keep using keyGroup
   * whatever this bit says.
   */
  public void unsetKeyGroup() {
    __isset_bit_vector.clear(__KEYGROUP_ISSET_ID);
  }

  /** Returns true if field keyGroup is set (has been assigned a value) and false otherwise */
  public boolean isSetKeyGroup() {
    return __isset_bit_vector.get(__KEYGROUP_ISSET_ID);
  }

  public void setKeyGroupIsSet(boolean value) {
    __isset_bit_vector.set(__KEYGROUP_ISSET_ID, value);
  }

  public String getKeyType() {
    return this.keyType;
  }

  public CreateKeyRequest setKeyType(String keyType) {
    this.keyType = keyType;
    return this;
  }

  public void unsetKeyType() {
    this.keyType = null;
  }

  /** Returns true if field keyType is set (has been assigned a value) and false otherwise */
  public boolean isSetKeyType() {
    return this.keyType != null;
  }

  public void setKeyTypeIsSet(boolean value) {
    if (!value) {
      this.keyType = null;
    }
  }

  public short getKeyLength() {
    return this.keyLength;
  }

  public CreateKeyRequest setKeyLength(short keyLength) {
    this.keyLength = keyLength;
    setKeyLengthIsSet(true);
    return this;
  }

  /**
   * Clearing this bit drops keyLength from write, equals, hashCode and toString, even though the
   * short keeps its value.
   */
  public void unsetKeyLength() {
    __isset_bit_vector.clear(__KEYLENGTH_ISSET_ID);
  }

  /** Returns true if field keyLength is set (has been assigned a value) and false otherwise */
  public boolean isSetKeyLength() {
    return __isset_bit_vector.get(__KEYLENGTH_ISSET_ID);
  }

  public void setKeyLengthIsSet(boolean value) {
    __isset_bit_vector.set(__KEYLENGTH_ISSET_ID, value);
  }

  /**
   * Generic setter keyed by _Fields. A null value unsets the field; otherwise the value is cast to
   * the field's boxed type. A wrong box type is not converted: an Integer 5 given for OWNER throws
   * ClassCastException at the (Long) cast.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case OWNER:
      if (value == null) {
        unsetOwner();
      } else {
        setOwner((Long)value);
      }
      break;

    case KEY_CATEGORY:
      if (value == null) {
        unsetKeyCategory();
      } else {
        setKeyCategory((String)value);
      }
      break;

    case KEY_GROUP:
      if (value == null) {
        unsetKeyGroup();
      } else {
        setKeyGroup((Long)value);
      }
      break;

    case KEY_TYPE:
      if (value == null) {
        unsetKeyType();
      } else {
        setKeyType((String)value);
      }
      break;

    case KEY_LENGTH:
      if (value == null) {
        unsetKeyLength();
      } else {
        setKeyLength((Short)value);
      }
      break;

    }
  }

  /**
   * Primitives come back boxed with their current value, whatever their presence bit says. A null
   * field makes the enum switch throw NullPointerException.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case OWNER:
      return new Long(getOwner());

    case KEY_CATEGORY:
      return getKeyCategory();

    case KEY_GROUP:
      return new Long(getKeyGroup());

    case KEY_TYPE:
      return getKeyType();

    case KEY_LENGTH:
      return new Short(getKeyLength());

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // A null field is rejected up front with IllegalArgumentException rather than failing inside
    // the switch.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case OWNER:
      return isSetOwner();
    case KEY_CATEGORY:
      return isSetKeyCategory();
    case KEY_GROUP:
      return isSetKeyGroup();
    case KEY_TYPE:
      return isSetKeyType();
    case KEY_LENGTH:
      return isSetKeyLength();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof CreateKeyRequest)
      return this.equals((CreateKeyRequest)that);
    return false;
  }

  /**
   * A field is compared only when present on both sides; present on just one side means unequal.
   * owner and keyGroup count as always present, so their values are compared whatever their bits
   * hold. Two requests with keyLength unset but holding 16 and 32 are equal. One with keyLength
   * set to 16 and one with it unset are not.
   */
  public boolean equals(CreateKeyRequest that) {
    if (that == null)
      return false;

    boolean this_present_owner = true;
    boolean that_present_owner = true;
    if (this_present_owner || that_present_owner) {
      if (!(this_present_owner && that_present_owner))
        return false;
      if (this.owner != that.owner)
        return false;
    }

    boolean this_present_keyCategory = true && this.isSetKeyCategory();
    boolean that_present_keyCategory = true && that.isSetKeyCategory();
    if (this_present_keyCategory || that_present_keyCategory) {
      if (!(this_present_keyCategory && that_present_keyCategory))
        return false;
      // Both strings are non-null here, because being present means being non-null.
      if (!this.keyCategory.equals(that.keyCategory))
        return false;
    }

    boolean this_present_keyGroup = true;
    boolean that_present_keyGroup = true;
    if (this_present_keyGroup || that_present_keyGroup) {
      if (!(this_present_keyGroup && that_present_keyGroup))
        return false;
      if (this.keyGroup != that.keyGroup)
        return false;
    }

    boolean this_present_keyType = true && this.isSetKeyType();
    boolean that_present_keyType = true && that.isSetKeyType();
    if (this_present_keyType || that_present_keyType) {
      if (!(this_present_keyType && that_present_keyType))
        return false;
      if (!this.keyType.equals(that.keyType))
        return false;
    }

    boolean this_present_keyLength = true && this.isSetKeyLength();
    boolean that_present_keyLength = true && that.isSetKeyLength();
    if (this_present_keyLength || that_present_keyLength) {
      if (!(this_present_keyLength && that_present_keyLength))
        return false;
      if (this.keyLength != that.keyLength)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Follows equals field by field: a presence flag, then the value if present, so equal objects
    // hash alike. owner and keyGroup always add their values, while an unset keyLength adds only
    // false.
    HashCodeBuilder builder = new HashCodeBuilder();

    builder.append(true);
    builder.append(owner);

    boolean present_keyCategory = true && (isSetKeyCategory());
    builder.append(present_keyCategory);
    if (present_keyCategory)
      builder.append(keyCategory);

    boolean present_keyGroup = true;
    builder.append(present_keyGroup);
    if (present_keyGroup)
      builder.append(keyGroup);

    boolean present_keyType = true && (isSetKeyType());
    builder.append(present_keyType);
    if (present_keyType)
      builder.append(keyType);

    boolean present_keyLength = true && (isSetKeyLength());
    builder.append(present_keyLength);
    if (present_keyLength)
      builder.append(keyLength);

    return builder.toHashCode();
  }

  public int compareTo(CreateKeyRequest other) {
    // Objects of different classes are ordered by class name. A null other throws
    // NullPointerException at this call.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    CreateKeyRequest typedOther = other;

    // Fields are compared in id order, presence first and then value. Boolean false sorts before
    // true, so a request lacking a field orders before one that has it. If this owner is unset and
    // other's is set, the result is -1 without looking at the values. Here owner and keyGroup are
    // ordered by their presence bits.
    lastComparison = Boolean.valueOf(isSetOwner()).compareTo(typedOther.isSetOwner());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetOwner()) {
      lastComparison = TBaseHelper.compareTo(this.owner, typedOther.owner);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetKeyCategory()).compareTo(typedOther.isSetKeyCategory());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetKeyCategory()) {
      lastComparison = TBaseHelper.compareTo(this.keyCategory, typedOther.keyCategory);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetKeyGroup()).compareTo(typedOther.isSetKeyGroup());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetKeyGroup()) {
      lastComparison = TBaseHelper.compareTo(this.keyGroup, typedOther.keyGroup);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetKeyType()).compareTo(typedOther.isSetKeyType());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetKeyType()) {
      lastComparison = TBaseHelper.compareTo(this.keyType, typedOther.keyType);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetKeyLength()).compareTo(typedOther.isSetKeyLength());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetKeyLength()) {
      lastComparison = TBaseHelper.compareTo(this.keyLength, typedOther.keyLength);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Delegates to _Fields.findByThriftId, so an unknown id returns null rather than throwing.
   */
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * Reads field headers until STOP. A known id with the expected type is stored, and for a
   * primitive its bit is set. A wrong type or an unknown id is skipped with TProtocolUtil.skip, so
   * the stream stays aligned for the next header. read does not clear first, so fields absent from
   * the wire keep their prior values.
   */
  public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
    org.apache.thrift.protocol.TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == org.apache.thrift.protocol.TType.STOP) { 
        break;
      }
      switch (field.id) {
        case 1: // OWNER
          if (field.type == org.apache.thrift.protocol.TType.I64) {
            this.owner = iprot.readI64();
            setOwnerIsSet(true);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // KEY_CATEGORY
          if (field.type == org.apache.thrift.protocol.TType.STRING) {
            this.keyCategory = iprot.readString();
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // KEY_GROUP
          if (field.type == org.apache.thrift.protocol.TType.I64) {
            this.keyGroup = iprot.readI64();
            setKeyGroupIsSet(true);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // KEY_TYPE
          if (field.type == org.apache.thrift.protocol.TType.STRING) {
            this.keyType = iprot.readString();
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // KEY_LENGTH
          if (field.type == org.apache.thrift.protocol.TType.I16) {
            this.keyLength = iprot.readI16();
            setKeyLengthIsSet(true);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // Runs only after the whole struct, including STOP and readStructEnd, has been consumed. A
    // missing keyCategory or keyType therefore throws TProtocolException with the stream already
    // past this struct.
    validate();
  }

  public void write(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
    // Validating before writeStructBegin means a struct missing a required string throws before
    // any of its bytes are written.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // owner and keyGroup are always written, even with their bits clear. The strings are written
    // when non-null, which validate has already ensured. keyLength is written only when its bit is
    // set.
    oprot.writeFieldBegin(OWNER_FIELD_DESC);
    oprot.writeI64(this.owner);
    oprot.writeFieldEnd();
    if (this.keyCategory != null) {
      oprot.writeFieldBegin(KEY_CATEGORY_FIELD_DESC);
      oprot.writeString(this.keyCategory);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldBegin(KEY_GROUP_FIELD_DESC);
    oprot.writeI64(this.keyGroup);
    oprot.writeFieldEnd();
    if (this.keyType != null) {
      oprot.writeFieldBegin(KEY_TYPE_FIELD_DESC);
      oprot.writeString(this.keyType);
      oprot.writeFieldEnd();
    }
    if (isSetKeyLength()) {
      oprot.writeFieldBegin(KEY_LENGTH_FIELD_DESC);
      oprot.writeI16(this.keyLength);
      oprot.writeFieldEnd();
    }
    // The stop marker ends the field list; read's loop relies on it to stop.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // new CreateKeyRequest(5, "a", 7, null) prints "CreateKeyRequest(owner:5, keyCategory:a,
    // keyGroup:7, keyType:null)". keyLength appears only when its bit is set. first is false from
    // owner onward, so every later field gets a separator.
    StringBuilder sb = new StringBuilder("CreateKeyRequest(");
    boolean first = true;

    sb.append("owner:");
    sb.append(this.owner);
    first = false;
    if (!first) sb.append(", ");
    sb.append("keyCategory:");
    if (this.keyCategory == null) {
      sb.append("null");
    } else {
      sb.append(this.keyCategory);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("keyGroup:");
    sb.append(this.keyGroup);
    first = false;
    if (!first) sb.append(", ");
    sb.append("keyType:");
    if (this.keyType == null) {
      sb.append("null");
    } else {
      sb.append(this.keyType);
    }
    first = false;
    if (isSetKeyLength()) {
      if (!first) sb.append(", ");
      sb.append("keyLength:");
      sb.append(this.keyLength);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Only the two strings are checked; owner, keyGroup and keyLength pass whether or not their bits
   * are set. The message embeds toString, so the offending values appear in the exception.
   */
  public void validate() throws org.apache.thrift.TException {
    // check for required fields
    if (keyCategory == null) {
      throw new org.apache.thrift.protocol.TProtocolException("Required field 'keyCategory' was not present! Struct: " + toString());
    }
    if (keyType == null) {
      throw new org.apache.thrift.protocol.TProtocolException("Required field 'keyType' was not present! Struct: " + toString());
    }
  }

}
