/*
 * Holds a Thrift struct that pairs a 64-bit mapping id with a required MappingType enum value. A
 * primitive long cannot be null, so a one-bit BitSet records whether the id has been assigned. The
 * enum counts as present whenever its reference is non-null. The _Fields enum maps field ids 1 and
 * 2 and their names to the fields, and the generic getFieldValue, setFieldValue and isSet methods
 * dispatch through it to the typed accessors. A static block registers the field metadata with
 * Thrift's FieldMetaData registry: the id as DEFAULT and the enum as REQUIRED.
 */
package com.xiaomi.ai.thrift.useridanonymity;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TStruct;

public class MappingIdEntity implements TBase<MappingIdEntity, MappingIdEntity._Fields>, Serializable, Cloneable {
  public long mappingId;
  public MappingType mappingType;
  private static final TStruct STRUCT_DESC = new TStruct();
  /**
   * Each descriptor carries a wire type and a field id: 10 is Thrift's i64 type and 8 is the i32
   * type used for enums, matching ids 1 and 2 in _Fields.
   */
  private static final TField MAPPING_ID_FIELD_DESC = new TField("mappingId", (byte)10, (short)1);
  private static final TField MAPPING_TYPE_FIELD_DESC = new TField("mappingType", (byte)8, (short)2);
  private static final int __MAPPINGID_ISSET_ID = 0;
  /**
   * Bit 0 of this vector records whether mappingId has been assigned; the vector is sized for that
   * single flag.
   */
  private BitSet __isset_bit_vector = new BitSet(1);
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  
  /**
   * Marks the id as set even when 0 is passed, so an explicit zero can be told apart from an
   * untouched field; a null mappingType is accepted here and is only rejected later by validate.
   */
  public MappingIdEntity(long mappingId, MappingType mappingType) {
    this();
    this.mappingId = mappingId;
    this.setMappingIdIsSet(true);
    this.mappingType = mappingType;
  }
  
  public MappingIdEntity() {
  }
  
  /**
   * Clears this vector and then ORs in the other's bits, so the copy gets its own BitSet instead
   * of sharing the source's; the enum reference can be copied directly because enum constants are
   * singletons.
   */
  public MappingIdEntity(MappingIdEntity other) {
    this.__isset_bit_vector.clear();
    this.__isset_bit_vector.or(other.__isset_bit_vector);
    this.mappingId = other.mappingId;
    if (other.isSetMappingType()) {
      this.mappingType = other.mappingType;
    }
    
  }
  
  public MappingIdEntity deepCopy() {
    return new MappingIdEntity(this);
  }
  
  /**
   * Returns the object to the same state as the no-arg constructor: id flag cleared, id zeroed,
   * enum null.
   */
  public void clear() {
    this.setMappingIdIsSet(false);
    this.mappingId = 0L;
    this.mappingType = null;
  }
  
  public long getMappingId() {
    return this.mappingId;
  }
  
  public MappingIdEntity setMappingId(long mappingId) {
    this.mappingId = mappingId;
    this.setMappingIdIsSet(true);
    return this;
  }
  
  /**
   * Clears only the flag, so getMappingId still returns the last stored value.
   */
  public void unsetMappingId() {
    this.__isset_bit_vector.clear(0);
  }
  
  public boolean isSetMappingId() {
    return this.__isset_bit_vector.get(0);
  }
  
  public void setMappingIdIsSet(boolean value) {
    this.__isset_bit_vector.set(0, value);
  }
  
  public MappingType getMappingType() {
    return this.mappingType;
  }
  
  public MappingIdEntity setMappingType(MappingType mappingType) {
    this.mappingType = mappingType;
    return this;
  }
  
  public void unsetMappingType() {
    this.mappingType = null;
  }
  
  public boolean isSetMappingType() {
    return this.mappingType != null;
  }
  
  /**
   * Passing true has no effect, because the enum's presence is defined by a non-null reference and
   * there is no value to supply.
   */
  public void setMappingTypeIsSet(boolean value) {
    if (!value) {
      this.mappingType = null;
    }
    
  }
  
  /**
   * Boxes the id and returns it even when its flag is unset, so callers that need presence must
   * ask isSet.
   */
  public Object getFieldValue(_Fields field) {
    switch(field) {
    case MAPPING_ID:
      return new Long(this.getMappingId());
    case MAPPING_TYPE:
      return this.getMappingType();
    default:
      throw new IllegalStateException();
    }
  }
  
  /**
   * A null value unsets the field; a non-null value must be a Long or a MappingType, otherwise the
   * cast throws ClassCastException.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch(field) {
    case MAPPING_ID:
      if (value == null) {
        this.unsetMappingId();
      } else {
        this.setMappingId((Long)value);
      }
      break;
    case MAPPING_TYPE:
      if (value == null) {
        this.unsetMappingType();
      } else {
        this.setMappingType((MappingType)value);
      }
    }
  }
  
  /**
   * A null field is rejected explicitly with IllegalArgumentException before the switch is
   * reached.
   */
  public boolean isSet(_Fields field) {
    if (field == null) {
      throw new IllegalArgumentException();
    } else {
      switch(field) {
      case MAPPING_ID:
        return this.isSetMappingId();
      case MAPPING_TYPE:
        return this.isSetMappingType();
      default:
        throw new IllegalStateException();
      }
    }
  }
  
  @Override
  public boolean equals(Object that) {
    if (that == null) {
      return false;
    } else {
      return that instanceof MappingIdEntity ? this.equals((MappingIdEntity)that) : false;
    }
  }
  
  /**
   * Compares the ids by value regardless of their flags, so an unset id of 0 equals an explicitly
   * set 0; the enum must be absent on both sides, or present and equal.
   */
  public boolean equals(MappingIdEntity that) {
    if (that == null) {
      return false;
    } else {
      if (this.mappingId != that.mappingId) {
        return false;
      }
      
      boolean this_present_mappingType = this.isSetMappingType();
      boolean that_present_mappingType = that.isSetMappingType();
      if (this_present_mappingType || that_present_mappingType) {
        if (!this_present_mappingType || !that_present_mappingType) {
          return false;
        }
        
        if (!this.mappingType.equals(that.mappingType)) {
          return false;
        }
      }
      
      return true;
    }
  }
  
  @Override
  public int hashCode() {
    // Follows the same rules as equals: the id is hashed without its flag, and the enum adds its
    // integer value only when present, so equal objects produce equal hashes.
    HashCodeBuilder builder = new HashCodeBuilder();
    // mappingId is always counted as present
    builder.append(true);
    builder.append(this.mappingId);
    
    boolean present_mappingType = this.isSetMappingType();
    builder.append(present_mappingType);
    if (present_mappingType) {
      builder.append(this.mappingType.getValue());
    }
    
    return builder.toHashCode();
  }
  
  /**
   * Falls back to class-name order for different classes, then compares field by field: an unset
   * field sorts before a set one because false is less than true, and values are compared only
   * when both are set. For example, set ids 5 and 7 give a negative result before the enum is
   * looked at.
   */
  public int compareTo(MappingIdEntity other) {
    if (!this.getClass().equals(other.getClass())) {
      return this.getClass().getName().compareTo(other.getClass().getName());
    } else {
      int lastComparison = 0;
      lastComparison = Boolean.valueOf(this.isSetMappingId()).compareTo(other.isSetMappingId());
      if (lastComparison != 0) {
        return lastComparison;
      } else {
        if (this.isSetMappingId()) {
          lastComparison = TBaseHelper.compareTo(this.mappingId, other.mappingId);
          if (lastComparison != 0) {
            return lastComparison;
          }
        }
        
        lastComparison = Boolean.valueOf(this.isSetMappingType()).compareTo(other.isSetMappingType());
        if (lastComparison != 0) {
          return lastComparison;
        } else {
          if (this.isSetMappingType()) {
            lastComparison = TBaseHelper.compareTo(this.mappingType, other.mappingType);
            if (lastComparison != 0) {
              return lastComparison;
            }
          }
          
          return 0;
        }
      }
    }
  }
  
  /**
   * Returns null for an unknown id; findByThriftIdOrThrow is the form that throws instead.
   */
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }
  
  public void read(TProtocol iprot) throws TException {
    throw null;
  }
  
  public void write(TProtocol oprot) throws TException {
    this.validate();
    throw null;
  }
  
  @Override
  public String toString() {
    // Prints the id even when its flag is unset, and prints the enum by constant name or as the
    // literal null.
    StringBuilder sb = new StringBuilder("MappingIdEntity(");
    sb.append("mappingId:");
    sb.append(this.mappingId);
    sb.append(", ");
    sb.append("mappingType:");
    if (this.mappingType == null) {
      sb.append("null");
    } else {
      sb.append(this.mappingType);
    }
    
    sb.append(")");
    return sb.toString();
  }
  
  /**
   * Checks only mappingType, which matches its REQUIRED metadata; the id is DEFAULT, so an unset
   * id passes.
   */
  public void validate() throws TException {
    if (this.mappingType == null) {
      throw new TProtocolException("Required field 'mappingType' was not present! Struct: " + this.toString());
    }
  }
  
  static {
    // EnumMap keeps the entries in _Fields declaration order, and the unmodifiable wrapper stops
    // callers from changing the registered metadata.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<>(_Fields.class);
    tmpMap.put(MappingIdEntity._Fields.MAPPING_ID, new FieldMetaData("mappingId", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I64)));
    tmpMap.put(MappingIdEntity._Fields.MAPPING_TYPE, new FieldMetaData("mappingType", TFieldRequirementType.REQUIRED, new EnumMetaData(TType.ENUM, MappingType.class)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(MappingIdEntity.class, metaDataMap);
  }
  
  public enum _Fields implements TFieldIdEnum {
    MAPPING_ID((short)1, "mappingId"),
    MAPPING_TYPE((short)2, "mappingType");
    
    /**
     * Filled by the static block below once all constants exist, so findByName returns null for
     * any unknown name.
     */
    private static final Map<String, _Fields> byName = new HashMap<>();
    private final short _thriftId;
    private final String _fieldName;
    
    public static _Fields findByThriftId(int fieldId) {
      switch(fieldId) {
      case 1:
        return MAPPING_ID;
      case 2:
        return MAPPING_TYPE;
      default:
        return null;
      }
    }
    
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) {
        throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      } else {
        return fields;
      }
    }
    
    public static _Fields findByName(String name) {
      return byName.get(name);
    }
    
    _Fields(short thriftId, String fieldName) {
      this._thriftId = thriftId;
      this._fieldName = fieldName;
    }
    
    @Override
    public short getThriftFieldId() {
      return this._thriftId;
    }
    
    @Override
    public String getFieldName() {
      return this._fieldName;
    }
    
    static {
      // Runs once when the enum class is initialized, keying each constant by its Thrift field
      // name, such as mappingId.
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
      
    }
  }
}
