/*
 * Holds an interrupt flag and an optional instruction string as an Apache Thrift struct, and
 * tracks which fields are present. That presence drives copying, equality, hashing, ordering and
 * printing. Because the flag is a primitive boolean, its presence lives in bit 0 of a BitSet,
 * while the string counts as present whenever it is non-null. Typed setters mark a field present,
 * and generic code reaches the same fields through the _Fields enum, by Thrift id or by name, via
 * setFieldValue, getFieldValue and isSet. metaDataMap registers the field types with Thrift's
 * metadata registry when the class is loaded.
 */
package com.xiaomi.aiservice.thrift.duplex.rejection.service;

import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.meta_data.FieldValueMetaData;

/**
 * 打断信息
 */
public class InterruptInfo implements org.apache.thrift.TBase<InterruptInfo, InterruptInfo._Fields>, java.io.Serializable, Cloneable {
  private static final org.apache.thrift.protocol.TStruct STRUCT_DESC = new org.apache.thrift.protocol.TStruct();

  /**
   * Each field descriptor pairs a wire name with its Thrift type and id, and ids 1 and 2 match the
   * _Fields constants below.
   */
  private static final org.apache.thrift.protocol.TField ADD_INTERRUPT_FIELD_DESC = new org.apache.thrift.protocol.TField("addInterrupt", org.apache.thrift.protocol.TType.BOOL, (short)1);
  private static final org.apache.thrift.protocol.TField INTERRUPT_INSTRUCTION_FIELD_DESC = new org.apache.thrift.protocol.TField("interruptInstruction", org.apache.thrift.protocol.TType.STRING, (short)2);

  public boolean addInterrupt;
  public String interruptInstruction; // optional

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements org.apache.thrift.TFieldIdEnum {
    ADD_INTERRUPT((short)1, "addInterrupt"),
    INTERRUPT_INSTRUCTION((short)2, "interruptInstruction");

    /**
     * Filled once in the static block from every constant, so findByName is a single hash lookup;
     * a name not listed, or null, yields null.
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
      // Maps wire ids to constants: 2 gives INTERRUPT_INSTRUCTION and 3 gives null, so a caller
      // can skip unknown ids instead of failing.
      switch(fieldId) {
        case 1: // ADD_INTERRUPT
          return ADD_INTERRUPT;
        case 2: // INTERRUPT_INSTRUCTION
          return INTERRUPT_INSTRUCTION;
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
      // For callers that must treat an unknown id as an error; id 5, for example, produces "Field
      // 5 doesn't exist!".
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

  // isset id assignments
  private static final int __ADDINTERRUPT_ISSET_ID = 0;
  /**
   * Bit __ADDINTERRUPT_ISSET_ID records whether addInterrupt was assigned, since a primitive false
   * cannot otherwise be told apart from a missing value.
   */
  private BitSet __isset_bit_vector = new BitSet(1);

  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // EnumMap keeps its entries in _Fields order, and the map is wrapped unmodifiable before it is
    // published and registered under this class.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.ADD_INTERRUPT, new FieldMetaData("addInterrupt", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.BOOL)));
    tmpMap.put(_Fields.INTERRUPT_INSTRUCTION, new FieldMetaData("interruptInstruction", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(InterruptInfo.class, metaDataMap);
  }

  public InterruptInfo() {
  }

  public InterruptInfo(
    boolean addInterrupt)
  {
    this();
    this.addInterrupt = addInterrupt;
    // Passing the flag here marks it present, so even false counts as set, unlike the no-arg
    // constructor, which leaves the bit clear.
    setAddInterruptIsSet(true);
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public InterruptInfo(InterruptInfo other) {
    // Clearing and then OR-ing copies the other object's presence bits exactly, and because
    // Strings are immutable, sharing the reference is enough for a deep copy.
    __isset_bit_vector.clear();
    __isset_bit_vector.or(other.__isset_bit_vector);
    this.addInterrupt = other.addInterrupt;
    if (other.isSetInterruptInstruction()) {
      this.interruptInstruction = other.interruptInstruction;
    }
  }

  public InterruptInfo deepCopy() {
    return new InterruptInfo(this);
  }

  @Override
  public void clear() {
    // Clears the presence bit as well as the value, so after clear isSetAddInterrupt returns false
    // and the struct matches a freshly built one.
    setAddInterruptIsSet(false);
    this.addInterrupt = false;
    this.interruptInstruction = null;
  }

  public boolean isAddInterrupt() {
    return this.addInterrupt;
  }

  public InterruptInfo setAddInterrupt(boolean addInterrupt) {
    this.addInterrupt = addInterrupt;
    // Every call marks the flag present, including setAddInterrupt(false).
    setAddInterruptIsSet(true);
    return this;
  }

  public void unsetAddInterrupt() {
    __isset_bit_vector.clear(__ADDINTERRUPT_ISSET_ID);
  }

  /** Returns true if field addInterrupt is set (has been assigned a value) and false otherwise */
  public boolean isSetAddInterrupt() {
    return __isset_bit_vector.get(__ADDINTERRUPT_ISSET_ID);
  }

  public void setAddInterruptIsSet(boolean value) {
    __isset_bit_vector.set(__ADDINTERRUPT_ISSET_ID, value);
  }

  public String getInterruptInstruction() {
    return this.interruptInstruction;
  }

  /**
   * 打断指令
   */
  public InterruptInfo setInterruptInstruction(String interruptInstruction) {
    // Passing null here has the same effect as unsetInterruptInstruction, because presence is
    // judged by non-null.
    this.interruptInstruction = interruptInstruction;
    return this;
  }

  public void unsetInterruptInstruction() {
    this.interruptInstruction = null;
  }

  /** Returns true if field interruptInstruction is set (has been assigned a value) and false otherwise */
  public boolean isSetInterruptInstruction() {
    return this.interruptInstruction != null;
  }

  public void setInterruptInstructionIsSet(boolean value) {
    // Only false has an effect; true cannot make the field present without a value, so it is
    // ignored.
    if (!value) {
      this.interruptInstruction = null;
    }
  }

  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case ADD_INTERRUPT:
      // A null value unsets the field; otherwise the value must be a Boolean or String matching
      // the field, or the cast throws ClassCastException.
      if (value == null) {
        unsetAddInterrupt();
      } else {
        setAddInterrupt((Boolean)value);
      }
      break;

    case INTERRUPT_INSTRUCTION:
      if (value == null) {
        unsetInterruptInstruction();
      } else {
        setInterruptInstruction((String)value);
      }
      break;

    }
  }

  public Object getFieldValue(_Fields field) {
    switch (field) {
    case ADD_INTERRUPT:
      // Returns the boxed flag even when its presence bit is clear, so an unset flag reads as
      // false.
      return new Boolean(isAddInterrupt());

    case INTERRUPT_INSTRUCTION:
      return getInterruptInstruction();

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
    case ADD_INTERRUPT:
      return isSetAddInterrupt();
    case INTERRUPT_INSTRUCTION:
      return isSetInterruptInstruction();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof InterruptInfo)
      return this.equals((InterruptInfo)that);
    return false;
  }

  public boolean equals(InterruptInfo that) {
    if (that == null)
      return false;

    // Presence is fixed to true here, so addInterrupt is compared by value alone and its isset bit
    // is ignored. Two structs holding false, one set and one unset, are therefore equal, yet
    // compareTo orders them apart.
    boolean this_present_addInterrupt = true;
    boolean that_present_addInterrupt = true;
    if (this_present_addInterrupt || that_present_addInterrupt) {
      if (!(this_present_addInterrupt && that_present_addInterrupt))
        return false;
      if (this.addInterrupt != that.addInterrupt)
        return false;
    }

    // The instruction takes part only when set: both missing counts as equal, only one present
    // makes the structs unequal, and both present compares the strings.
    boolean this_present_interruptInstruction = true && this.isSetInterruptInstruction();
    boolean that_present_interruptInstruction = true && that.isSetInterruptInstruction();
    if (this_present_interruptInstruction || that_present_interruptInstruction) {
      if (!(this_present_interruptInstruction && that_present_interruptInstruction))
        return false;
      if (!this.interruptInstruction.equals(that.interruptInstruction))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();

    // Mirrors equals: the flag is always hashed, and the instruction adds its presence marker and,
    // when set, its text, so equal structs hash alike.
    boolean present_addInterrupt = true;
    builder.append(present_addInterrupt);
    if (present_addInterrupt)
      builder.append(addInterrupt);

    boolean present_interruptInstruction = true && (isSetInterruptInstruction());
    builder.append(present_interruptInstruction);
    if (present_interruptInstruction)
      builder.append(interruptInstruction);

    return builder.toHashCode();
  }

  public int compareTo(InterruptInfo other) {
    // Objects of different classes are ordered by class name, which keeps the ordering total.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    InterruptInfo typedOther = other;

    // Presence is compared before value, and Boolean ordering puts an unset field ahead of a set
    // one. With this unset and other set, false.compareTo(true) gives a negative result.
    lastComparison = Boolean.valueOf(isSetAddInterrupt()).compareTo(typedOther.isSetAddInterrupt());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetAddInterrupt()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.addInterrupt, typedOther.addInterrupt);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetInterruptInstruction()).compareTo(typedOther.isSetInterruptInstruction());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetInterruptInstruction()) {
      // Strings are ordered lexicographically by UTF-16 code units, so "a" sorts before "b".
      lastComparison = this.interruptInstruction.compareTo(typedOther.interruptInstruction);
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
    StringBuilder sb = new StringBuilder("InterruptInfo(");
    boolean first = true;

    // The flag is always printed, but the instruction appears only when set, e.g.
    // InterruptInfo(addInterrupt:true, interruptInstruction:stop) or
    // InterruptInfo(addInterrupt:false).
    sb.append("addInterrupt:");
    sb.append(this.addInterrupt);
    first = false;
    if (isSetInterruptInstruction()) {
      if (!first) sb.append(", ");
      sb.append("interruptInstruction:");
      if (this.interruptInstruction == null) {
        sb.append("null");
      } else {
        sb.append(this.interruptInstruction);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * No field is required here, so there is nothing to check and validation always passes.
   */
  public void validate() throws org.apache.thrift.TException {
  }

}
