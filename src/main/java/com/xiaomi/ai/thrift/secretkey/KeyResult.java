/*
 * Defines a Thrift result struct that reports whether a key lookup succeeded and can carry the
 * matching SecretKeyInfo. The success flag is a primitive boolean, so whether it was set is
 * tracked in a one-bit BitSet. KeyInfo has no such bit: it counts as present exactly when the
 * reference is non-null. The static block registers field metadata with Thrift. The generic
 * accessors, equality, ordering and the read/write serializers all use these two notions of
 * presence. Serialization goes through a TProtocol: read consumes fields until the stop marker,
 * and write always emits success and emits keyInfo only when present.
 */
package com.xiaomi.ai.thrift.secretkey;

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
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public class KeyResult implements TBase<KeyResult, KeyResult._Fields>, Serializable, Cloneable {
    /**
     * Read-only map from each field to its Thrift metadata, filled once in the static block below.
     */
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    private static final TStruct STRUCT_DESC = new TStruct();
    /**
     * In Thrift's TType codes, 2 is BOOL and 12 is STRUCT; the short is the field id written on
     * the wire.
     */
    private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 2, (short) 1);
    private static final TField KEY_INFO_FIELD_DESC = new TField("keyInfo", (byte) 12, (short) 2);
    private static final int __SUCCESS_ISSET_ID = 0;
    /**
     * Bit 0 records whether success was assigned, because a primitive boolean cannot be null; the
     * copy constructor ORs this vector in from the source.
     */
    private BitSet __isset_bit_vector = new BitSet(1);
    public SecretKeyInfo keyInfo;
    public boolean success;

    /**
     * Maps each field to its Thrift id and name; the id and name lookups return null for anything
     * unknown rather than throwing.
     */
    public enum _Fields implements TFieldIdEnum {
        SUCCESS((short) 1, "success"),
        KEY_INFO((short) 2, "keyInfo");

        private static final Map<String, _Fields> byName = new HashMap();
        private final String _fieldName;
        private final short _thriftId;

        static {
            // Fills the name index once when the enum class loads, so findByName is a single
            // HashMap get.
            Iterator it = EnumSet.allOf(_Fields.class).iterator();
            while (it.hasNext()) {
                _Fields fieldsLocal = (_Fields) it.next();
                byName.put(fieldsLocal.getFieldName(), fieldsLocal);
            }
        }

        public static _Fields findByThriftId(int i) {
            switch (i) {
                case 1:
                    return SUCCESS;
                case 2:
                    return KEY_INFO;
                default:
                    return null;
            }
        }

        /**
         * Same as findByThriftId, but an unknown id such as 3 raises IllegalArgumentException
         * instead of returning null.
         */
        public static _Fields findByThriftIdOrThrow(int i) {
            _Fields fieldsLocal = findByThriftId(i);
            if (fieldsLocal != null) {
                return fieldsLocal;
            }
            throw new IllegalArgumentException("Field " + i + " doesn't exist!");
        }

        public static _Fields findByName(String str) {
            return byName.get(str);
        }

        private _Fields(short s, String str) {
            this._thriftId = s;
            this._fieldName = str;
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }

        public String getFieldName() {
            return this._fieldName;
        }
    }

    static {
        // EnumMap keeps the entries in declaration order, so SUCCESS comes before KEY_INFO.
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap(_Fields.class);
        tmpMap.put(_Fields.SUCCESS, new FieldMetaData("success", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.BOOL)));
        // KeyInfo is OPTIONAL, which is why write skips it when null. Success has DEFAULT
        // requirement.
        tmpMap.put(_Fields.KEY_INFO, new FieldMetaData("keyInfo", TFieldRequirementType.OPTIONAL, new StructMetaData(TType.STRUCT, SecretKeyInfo.class)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Publishes the metadata in Thrift's global registry under this class, so reflective tools
        // can look it up.
        FieldMetaData.addStructMetaDataMap(KeyResult.class, metaDataMap);
    }

    public boolean isSuccess() {
        return this.success;
    }

    /**
     * Stores the value and also sets the isset bit. Assigning the public field directly leaves the
     * bit unchanged.
     */
    public KeyResult setSuccess(boolean success) {
        this.success = success;
        setSuccessIsSet(true);
        return this;
    }

    /**
     * Clears only the isset bit; the stored boolean keeps its last value.
     */
    public void unsetSuccess() {
        this.__isset_bit_vector.clear(0);
    }

    public boolean isSetSuccess() {
        return this.__isset_bit_vector.get(0);
    }

    public void setSuccessIsSet(boolean value) {
        this.__isset_bit_vector.set(0, value);
    }

    public SecretKeyInfo getKeyInfo() {
        return this.keyInfo;
    }

    /**
     * Presence of keyInfo is just a non-null reference, so passing null here is the same as
     * unsetKeyInfo.
     */
    public KeyResult setKeyInfo(SecretKeyInfo keyInfo) {
        this.keyInfo = keyInfo;
        return this;
    }

    public void unsetKeyInfo() {
        this.keyInfo = null;
    }

    public boolean isSetKeyInfo() {
        return this.keyInfo != null;
    }

    /**
     * Only false has an effect (it drops keyInfo); true cannot create a value, so the field stays
     * as it was.
     */
    public void setKeyInfoIsSet(boolean value) {
        if (!value) {
            this.keyInfo = null;
        }
    }

    public KeyResult() {
    }

    /**
     * Marks success as set, so isSetSuccess is true even when the argument is false.
     */
    public KeyResult(boolean success) {
        this();
        this.success = success;
        setSuccessIsSet(true);
    }

    public KeyResult(KeyResult other) {
        this.__isset_bit_vector.clear();
        // Clearing first and then OR-ing copies the other object's isset bits exactly.
        this.__isset_bit_vector.or(other.__isset_bit_vector);
        this.success = other.success;
        if (other.isSetKeyInfo()) {
            // Builds a new SecretKeyInfo from the other's instead of sharing the reference, so the
            // copy can change independently.
            this.keyInfo = new SecretKeyInfo(other.keyInfo);
        }
    }

    public KeyResult deepCopy() {
        return new KeyResult(this);
    }

    public void clear() {
        setSuccessIsSet(false);
        this.success = false;
        this.keyInfo = null;
    }

    public Object getFieldValue(_Fields field) {
        switch (field) {
            case SUCCESS:
                // Boxes the primitive for the generic Object API. Because this reads the stored
                // value, an unset success reads back as its stored value.
                return isSuccess() ? Boolean.TRUE : Boolean.FALSE;
            case KEY_INFO:
                return getKeyInfo();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * A null value unsets the field; a non-null value of the wrong type throws ClassCastException
     * from the cast.
     */
    public void setFieldValue(_Fields field, Object value) {
        switch (field) {
            case SUCCESS:
                if (value == null) {
                    unsetSuccess();
                    return;
                } else {
                    setSuccess(((Boolean) value).booleanValue());
                    return;
                }
            case KEY_INFO:
                if (value == null) {
                    unsetKeyInfo();
                    return;
                } else {
                    setKeyInfo((SecretKeyInfo) value);
                    return;
                }
            // Any other field is silently ignored.
            default:
                return;
        }
    }

    /**
     * A null field is rejected with IllegalArgumentException before the switch.
     */
    public boolean isSet(_Fields field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case SUCCESS:
                return isSetSuccess();
            case KEY_INFO:
                return isSetKeyInfo();
            default:
                throw new IllegalStateException();
        }
    }

    public boolean equals(Object that) {
        if (that != null && (that instanceof KeyResult)) {
            return equals((KeyResult) that);
        }
        return false;
    }

    public boolean equals(KeyResult that) {
        if (that == null) {
            return false;
        }
        // Compares the stored booleans without checking the isset bit, so a set false and an unset
        // false count as equal.
        if (this.success != that.success) {
            return false;
        }
        boolean this_present_keyInfo = isSetKeyInfo();
        boolean that_present_keyInfo = that.isSetKeyInfo();
        // If only one side has keyInfo, the objects differ; if neither has it, they are equal.
        // With both present, SecretKeyInfo.equals decides.
        if (this_present_keyInfo || that_present_keyInfo) {
            return this_present_keyInfo && that_present_keyInfo && this.keyInfo.equals(that.keyInfo);
        } else {
            return true;
        }
    }

    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        // success is always counted as present
        builder.append(true);
        builder.append(this.success);
        boolean present_keyInfo = isSetKeyInfo();
        // The presence flag goes in before the value, so a missing keyInfo hashes differently from
        // a present one.
        builder.append(present_keyInfo);
        if (present_keyInfo) {
            builder.append(this.keyInfo);
        }
        return builder.toHashCode();
    }

    @Override
    public int compareTo(KeyResult other) {
        if (getClass().equals(other.getClass())) {
            // Unlike equals, ordering looks at the isset bit first: Boolean ordering puts unset
            // (false) before set (true).
            int lastComparison = Boolean.valueOf(isSetSuccess()).compareTo(other.isSetSuccess());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetSuccess()) {
                // The values are compared only when both sides have success set, since the isset
                // comparison above already returned otherwise.
                lastComparison = TBaseHelper.compareTo(this.success, other.success);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            int lastComparison2 = Boolean.valueOf(isSetKeyInfo()).compareTo(other.isSetKeyInfo());
            if (lastComparison2 != 0) {
                return lastComparison2;
            }
            if (isSetKeyInfo()) {
                lastComparison = this.keyInfo.compareTo(other.keyInfo);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            return 0;
        }
        // Objects of different runtime classes are ordered by class name.
        return getClass().getName().compareTo(other.getClass().getName());
    }

    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    /**
     * Reads fields until the stop marker. Unknown ids and ids whose wire type does not match are
     * skipped, which lets older and newer schemas read each other's data.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is TType.STOP, which ends the struct.
            if (field.type == 0) {
                iprot.readStructEnd();
                validate();
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type != 2) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.success = iprot.readBool();
                        setSuccessIsSet(true);
                        break;
                    }
                case 2:
                    if (field.type != 12) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        // Each keyInfo on the wire builds a fresh object, replacing any earlier
                        // value.
                        this.keyInfo = new SecretKeyInfo();
                        this.keyInfo.read(iprot);
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Runs after every field, whether it was read or skipped, to keep the protocol in
            // step.
            iprot.readFieldEnd();
        }
    }

    public void write(TProtocol oprot) throws TException {
        // Validation runs before any bytes are written; here validate never throws.
        validate();
        oprot.writeStructBegin(STRUCT_DESC);
        oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
        // Success is written whether or not its isset bit is on, so an unset flag goes out as its
        // stored value.
        oprot.writeBool(this.success);
        oprot.writeFieldEnd();
        // Leaving out a null keyInfo matches its OPTIONAL requirement; a reader then sees it as
        // unset.
        if (this.keyInfo != null && isSetKeyInfo()) {
            oprot.writeFieldBegin(KEY_INFO_FIELD_DESC);
            this.keyInfo.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("KeyResult(");
        sb.append("success:");
        sb.append(this.success);
        // Success always appears; keyInfo appears only when present, e.g.
        // "KeyResult(success:true)" when it is null.
        if (isSetKeyInfo()) {
            sb.append(", ");
            sb.append("keyInfo:");
            if (this.keyInfo == null) {
                sb.append("null");
            } else {
                sb.append(this.keyInfo);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Neither field is REQUIRED, so there is nothing to check; both read and write call it.
     */
    public void validate() throws TException {
    }
}
