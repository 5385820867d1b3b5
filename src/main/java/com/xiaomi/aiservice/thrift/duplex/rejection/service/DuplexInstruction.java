/*
 * Thrift struct carrying a boolean addToHead and a required string instruction. Presence is
 * tracked differently per field: the primitive boolean uses bit 0 of __isset_bit_vector, while
 * instruction counts as present exactly when it is non-null, so setters, unsetters, clear and the
 * copy constructor keep those two markers in step. The nested _Fields enum maps Thrift ids and
 * names to constants, and the static block publishes per-field metadata so generic Thrift code can
 * look the struct up by class. equals and hashCode ignore the addToHead bit and use its raw value,
 * whereas compareTo orders on presence first.
 */
package com.xiaomi.aiservice.thrift.duplex.rejection.service;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TProtocolException;

public class DuplexInstruction implements TBase<DuplexInstruction, DuplexInstruction._Fields>, Serializable, Cloneable {

    private static final org.apache.thrift.protocol.TStruct STRUCT_DESC = new org.apache.thrift.protocol.TStruct();
    /**
     * Type codes 2 and 11 correspond to TType.BOOL and TType.STRING, and ids 1 and 2 match the
     * _Fields constants.
     */
    private static final org.apache.thrift.protocol.TField ADD_TO_HEAD_FIELD_DESC = new org.apache.thrift.protocol.TField("addToHead", (byte) 2, (short) 1);
    private static final org.apache.thrift.protocol.TField INSTRUCTION_FIELD_DESC = new org.apache.thrift.protocol.TField("instruction", (byte) 11, (short) 2);
    public static final Map<_Fields, FieldMetaData> metaDataMap;

    /**
     * Index of the addToHead flag; the accessors below pass the literal 0, which must stay equal
     * to this.
     */
    private static final int __ADDTOHEAD_ISSET_ID = 0;

    private BitSet __isset_bit_vector = new BitSet(1);

    public boolean addToHead;
    public String instruction;

    public DuplexInstruction() {
    }

    @Override
    public void clear() {
        // Both the flag and the value are reset, so a cleared struct equals a freshly constructed
        // one.
        setAddToHeadIsSet(false);
        addToHead = false;
        this.instruction = null;
    }

    @Override
    public int compareTo(DuplexInstruction other) {
        // Different classes are ordered by class name so no cast is attempted; other must be
        // non-null.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        // Presence is compared before values, and false orders before true, so an instance with
        // addToHead unset sorts before one where it is set. Example: unset against set(false)
        // gives -1.
        int lastComparison = Boolean.valueOf(isSetAddToHead()).compareTo(other.isSetAddToHead());
        if (lastComparison != 0) {
            return lastComparison;
        }
        // Values are compared only when both are set, so two unset instances fall through to
        // instruction even if their raw booleans differ.
        if (isSetAddToHead()) {
            boolean thisAddToHead = this.addToHead;
            boolean otherAddToHead = other.addToHead;
            int addToHeadComparison = TBaseHelper.compareTo(thisAddToHead, otherAddToHead);
            if (addToHeadComparison != 0) {
                return addToHeadComparison;
            }
        }
        int setInstructionComparison = Boolean.valueOf(isSetInstruction()).compareTo(other.isSetInstruction());
        if (setInstructionComparison != 0) {
            return setInstructionComparison;
        }
        if (isSetInstruction()) {
            String thisInstruction = this.instruction;
            String otherInstruction = other.instruction;
            // Reached only when both instructions are non-null, so the lexicographic String
            // comparison never meets null.
            int instructionComparison = thisInstruction.compareTo(otherInstruction);
            if (instructionComparison != 0) {
                return instructionComparison;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof DuplexInstruction) {
            return equals((DuplexInstruction) that);
        }
        return false;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        // The constant true stands in for addToHead's presence because equals compares the raw
        // boolean and ignores the isset bit; hashing the bit would let equal objects hash
        // differently.
        builder.append(true);
        builder.append(this.addToHead);
        boolean isSetInstruction = isSetInstruction();
        builder.append(isSetInstruction);
        if (isSetInstruction) {
            builder.append(this.instruction);
        }
        return builder.toHashCode();
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("DuplexInstruction(");
        stringBuilder.append("addToHead:");
        // The raw value is printed even when addToHead is unset, so an unset field shows as false.
        stringBuilder.append(this.addToHead);
        stringBuilder.append(", ");
        stringBuilder.append("instruction:");
        String str = this.instruction;
        if (str == null) {
            stringBuilder.append("null");
        } else {
            stringBuilder.append(str);
        }
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    public void validate() throws org.apache.thrift.TException {
        if (instruction == null) {
            throw new TProtocolException("Required field 'instruction' was not present! Struct: " + toString());
        }
    }

    @Override
    public void write(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
        validate();
        throw null;
    }

    /**
     * The set of fields this struct contains, along with convenience methods for finding and manipulating them.
     */
    public enum _Fields implements TFieldIdEnum {

        ADD_TO_HEAD((short) 1, "addToHead"),
        INSTRUCTION((short) 2, "instruction");

        private static final Map<String, _Fields> byName = new HashMap<>();

        /**
         * Find the _Fields constant that matches fieldId, or null if its not found.
         */
        public static _Fields findByThriftId(int fieldId) {
            // Any id other than 1 or 2, including negatives, returns null.
            if (fieldId == 1) {
                return ADD_TO_HEAD;
            }
            if (fieldId != 2) {
                return null;
            }
            return INSTRUCTION;
        }

        /**
         * Find the _Fields constant that matches fieldId, throwing an exception if it is not found.
         */
        public static _Fields findByThriftIdOrThrow(int fieldId) {
            _Fields field = findByThriftId(fieldId);
            if (field != null) {
                return field;
            }
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
        }

        /**
         * Find the _Fields constant that matches name, or null if its not found.
         */
        public static _Fields findByName(String name) {
            // byName is filled by the enum's static block below, after every constant exists.
            return byName.get(name);
        }

        private final short _thriftId;
        private final String _fieldName;

        _Fields(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        @Override
        public String getFieldName() {
            return this._fieldName;
        }

        @Override
        public short getThriftFieldId() {
            return this._thriftId;
        }

        static {
            // Keys are the Thrift field names, so findByName("addToHead") returns ADD_TO_HEAD and
            // any other name returns null.
            Iterator<_Fields> iterator = EnumSet.allOf(_Fields.class).iterator();

            while (iterator.hasNext()) {
                _Fields field = iterator.next();
                byName.put(field.getFieldName(), field);
            }
        }
    }

    static {
        // Registers the metadata under DuplexInstruction.class for FieldMetaData lookups;
        // addToHead is DEFAULT and instruction REQUIRED, matching what validate checks.
        EnumMap tmpMap = new EnumMap(_Fields.class);
        tmpMap.put(_Fields.ADD_TO_HEAD, new FieldMetaData("addToHead", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.BOOL)));
        tmpMap.put(_Fields.INSTRUCTION, new FieldMetaData("instruction", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.STRING)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(DuplexInstruction.class, metaDataMap);
    }

    public DuplexInstruction(boolean addToHead, String instruction) {
        this();
        this.addToHead = addToHead;
        // Marks addToHead present even when false; a null instruction leaves that field unset.
        setAddToHeadIsSet(true);
        this.instruction = instruction;
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public DuplexInstruction(DuplexInstruction other) {
        // Replaces this object's flags with other's so addToHead presence is copied exactly.
        // Strings are immutable, so sharing the instruction reference suffices for the deep copy.
        __isset_bit_vector.clear();
        __isset_bit_vector.or(other.__isset_bit_vector);
        this.addToHead = other.addToHead;
        if (other.isSetInstruction()) {
            this.instruction = other.instruction;
        }
    }

    @Override
    public DuplexInstruction deepCopy() {
        return new DuplexInstruction(this);
    }

    public boolean equals(DuplexInstruction that) {
        if (that == null) {
            return false;
        }
        // Raw booleans are compared even when one or both are unset, so an unset false equals a
        // set false.
        if (this.addToHead != that.addToHead) {
            return false;
        }
        boolean this_present_instruction = isSetInstruction();
        boolean that_present_instruction = that.isSetInstruction();
        // Two absent instructions count as equal; one absent and one present do not.
        if (this_present_instruction || that_present_instruction) {
            if (!this_present_instruction || !that_present_instruction) {
                return false;
            }
            if (!this.instruction.equals(that.instruction)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    public Object getFieldValue(_Fields field) {
        switch (field) {
            case ADD_TO_HEAD:
                // Boxes the raw value, returned even when addToHead is unset; a null field fails
                // at the switch with NullPointerException.
                return new Boolean(isAddToHead());
            case INSTRUCTION:
                return getInstruction();
            default:
                throw new IllegalStateException();
        }
    }

    public String getInstruction() {
        return this.instruction;
    }

    public boolean isAddToHead() {
        return this.addToHead;
    }

    public boolean isSet(_Fields field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case ADD_TO_HEAD:
                return isSetAddToHead();
            case INSTRUCTION:
                return isSetInstruction();
            default:
                throw new IllegalStateException();
        }
    }

    public boolean isSetAddToHead() {
        return this.__isset_bit_vector.get(0);
    }

    public boolean isSetInstruction() {
        return this.instruction != null;
    }

    public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
        throw null;
    }

    public void setAddToHeadIsSet(boolean value) {
        this.__isset_bit_vector.set(0, value);
    }

    public DuplexInstruction setInstruction(String instruction) {
        this.instruction = instruction;
        return this;
    }

    public void setInstructionIsSet(boolean value) {
        // Passing true has no effect, because presence follows from a non-null value, which this
        // method cannot supply.
        if (!value) {
            this.instruction = null;
        }
    }

    public void setFieldValue(_Fields field, Object value) {
        switch (field) {
            case ADD_TO_HEAD:
                // A null value unsets the field; otherwise the cast requires a Boolean, throwing
                // ClassCastException for other types, and the value is unboxed into setAddToHead.
                if (value == null) {
                    unsetAddToHead();
                } else {
                    setAddToHead((Boolean) value);
                }
                break;
            case INSTRUCTION:
                if (value == null) {
                    unsetInstruction();
                } else {
                    setInstruction((String) value);
                }
                break;
            default:
                break;
        }
    }

    public DuplexInstruction setAddToHead(boolean addToHead) {
        this.addToHead = addToHead;
        setAddToHeadIsSet(true);
        return this;
    }

    public void unsetAddToHead() {
        // Only the flag is cleared; the stored boolean keeps its old value, which isAddToHead,
        // equals and toString still report.
        this.__isset_bit_vector.clear(0);
    }

    public void unsetInstruction() {
        this.instruction = null;
    }
}
