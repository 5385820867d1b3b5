/*
 * Holds the answer to an anonymous-id lookup as a Thrift struct with two fields: a long
 * anonymousId and a binary aesKey. A one-bit BitSet records whether anonymousId is present, while
 * aesKey counts as present whenever its buffer is non-null. Callers fill the struct through the
 * chained setters or the two-argument constructor, and generic code reaches the same fields by
 * _Fields constant through setFieldValue, getFieldValue and isSet. validate rejects a struct with
 * no aesKey, which matches the REQUIRED entry in metaDataMap, while anonymousId is DEFAULT and may
 * be left unset. equals, hashCode and compareTo all look at anonymousId first and aesKey second.
 */
package com.xiaomi.ai.thrift.useridanonymity;

import java.io.Serializable;
import java.nio.ByteBuffer;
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
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TStruct;

public class FindAnonymousIdResult implements TBase<FindAnonymousIdResult, FindAnonymousIdResult._Fields>,
        Serializable, Cloneable {
    private static final TStruct STRUCT_DESC = new TStruct();
    /**
     * In Thrift, type code 10 is I64 and 11 is STRING, which also carries binary data; field ids 1
     * and 2 match the ids in _Fields.
     */
    private static final TField ANONYMOUS_ID_FIELD_DESC = new TField("anonymousId", (byte) 10, (short) 1);
    private static final TField AES_KEY_FIELD_DESC = new TField("aesKey", (byte) 11, (short) 2);
    /**
     * Unmodifiable per-field metadata, filled by the static block below and registered with
     * FieldMetaData for this class.
     */
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    private static final int __ANONYMOUSID_ISSET_ID = 0;
    /**
     * Bit 0 records whether anonymousId was assigned, because a primitive long cannot be null and
     * 0 alone cannot tell unset from set to 0. aesKey needs no bit, since null already marks it
     * absent.
     */
    private BitSet __isset_bit_vector = new BitSet(1);
    public long anonymousId;
    /**
     * Stored by reference: setAesKey and the two-argument constructor keep the caller's buffer, so
     * later writes to that buffer show through here.
     */
    public ByteBuffer aesKey;

    @Override
    public boolean equals(final Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof FindAnonymousIdResult) {
            return this.equals((FindAnonymousIdResult) that);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: anonymousId always contributes by value and its set bit is ignored.
        // aesKey contributes a presence flag and, only when present, the buffer's own hashCode.
        final HashCodeBuilder builder = new HashCodeBuilder();
        // anonymousId is always counted as present
        builder.append(true);
        builder.append(this.anonymousId);
        final boolean isset = this.isSetAesKey();
        builder.append(isset);
        if (isset) {
            builder.append(this.aesKey);
        }
        return builder.toHashCode();
    }

    public FindAnonymousIdResult setAnonymousId(final long anonymousId) {
        this.anonymousId = anonymousId;
        // Setting the bit makes isSet and compareTo treat the id as present, even when its value
        // is 0.
        this.setAnonymousIdIsSet(true);
        return this;
    }

    public void unsetAnonymousId() {
        this.__isset_bit_vector.clear(0);
    }

    public boolean isSetAnonymousId() {
        return this.__isset_bit_vector.get(0);
    }

    public void setAnonymousIdIsSet(final boolean value) {
        this.__isset_bit_vector.set(0, value);
    }

    public byte[] getAesKey() {
        // rightSize gives a buffer whose backing array holds exactly the remaining bytes. It is
        // stored back so that array() returns just the key, not a larger backing array.
        this.setAesKey(TBaseHelper.rightSize(this.aesKey));
        return this.aesKey.array();
    }

    /**
     * Returns the stored buffer as it is, without the trimming that getAesKey applies.
     */
    public ByteBuffer BufferForAesKey() {
        return this.aesKey;
    }

    public FindAnonymousIdResult setAesKey(final byte[] aesKey) {
        // ByteBuffer.wrap shares the caller's array rather than copying it.
        this.setAesKey(ByteBuffer.wrap(aesKey));
        return this;
    }

    public FindAnonymousIdResult setAesKey(final ByteBuffer aesKey) {
        this.aesKey = aesKey;
        return this;
    }

    public void unsetAesKey() {
        this.aesKey = null;
    }

    public boolean isSetAesKey() {
        return this.aesKey != null;
    }

    /**
     * Only false has an effect, and it drops the key; true changes nothing, because aesKey counts
     * as present only through a non-null buffer.
     */
    public void setAesKeyIsSet(final boolean value) {
        if (!value) {
            this.aesKey = null;
        }
    }

    /**
     * Generic setter: null clears the field. Otherwise the value must be a Long for ANONYMOUS_ID
     * or a ByteBuffer for AES_KEY, or the cast throws ClassCastException.
     */
    public void setFieldValue(final _Fields field, final Object value) {
        switch (field) {
            case ANONYMOUS_ID: {
                if (value == null) {
                    this.unsetAnonymousId();
                } else {
                    // The Long is unboxed and passed to setAnonymousId, so bit 0 is set as well.
                    this.setAnonymousId((Long) value);
                }
                break;
            }
            case AES_KEY: {
                if (value == null) {
                    this.unsetAesKey();
                } else {
                    this.setAesKey((ByteBuffer) value);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * An unset anonymousId still comes back boxed, as 0 after construction or clear. AES_KEY
     * returns a byte[] through getAesKey rather than the ByteBuffer that setFieldValue accepts.
     */
    public Object getFieldValue(final _Fields field) {
        switch (field) {
            case ANONYMOUS_ID: {
                return new Long(this.getAnonymousId());
            }
            case AES_KEY: {
                return this.getAesKey();
            }
            default: {
                throw new IllegalStateException();
            }
        }
    }

    public boolean isSet(final _Fields field) {
        // A null field is rejected before the switch, so callers get IllegalArgumentException
        // instead of a failure inside the switch.
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case ANONYMOUS_ID: {
                return this.isSetAnonymousId();
            }
            case AES_KEY: {
                return this.isSetAesKey();
            }
            default: {
                throw new IllegalStateException();
            }
        }
    }

    public FindAnonymousIdResult() {
    }

    /**
     * Only anonymousId is flagged explicitly; aesKey counts as set exactly when the passed buffer
     * is non-null.
     */
    public FindAnonymousIdResult(final long anonymousId, final ByteBuffer aesKey) {
        this();
        this.anonymousId = anonymousId;
        this.setAnonymousIdIsSet(true);
        this.aesKey = aesKey;
    }

    public FindAnonymousIdResult(final FindAnonymousIdResult other) {
        // The set bits are copied into this object's own BitSet rather than shared, so later flag
        // changes on either object leave the other alone.
        this.__isset_bit_vector.clear();
        this.__isset_bit_vector.or(other.__isset_bit_vector);
        this.anonymousId = other.anonymousId;
        if (other.isSetAesKey()) {
            // copyBinary gives the copy its own bytes, so the deep copy shares no key storage with
            // the source.
            this.aesKey = TBaseHelper.copyBinary(other.aesKey);
        }
    }

    @Override
    public FindAnonymousIdResult deepCopy() {
        return new FindAnonymousIdResult(this);
    }

    @Override
    public void clear() {
        // Returns the struct to the state of the no-argument constructor: id flag cleared, id
        // reset to 0, key dropped.
        this.setAnonymousIdIsSet(false);
        this.anonymousId = 0L;
        this.aesKey = null;
    }

    public long getAnonymousId() {
        return this.anonymousId;
    }

    @Override
    public _Fields fieldForId(final int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    /**
     * anonymousId is compared by value alone and its set bit is ignored, so an unset id and an id
     * set to 0 compare equal here. aesKey must be present on both sides or absent on both, and
     * present keys are compared with ByteBuffer.equals over their remaining bytes.
     */
    public boolean equals(final FindAnonymousIdResult that) {
        if (that == null) {
            return false;
        }
        final boolean anonymousIdEquals = this.anonymousId == that.anonymousId;
        if (!anonymousIdEquals) {
            return false;
        }
        final boolean aesKeyEquals = this.isSetAesKey();
        final boolean that_present_aesKey = that.isSetAesKey();
        if (aesKeyEquals || that_present_aesKey) {
            if (!(aesKeyEquals && that_present_aesKey)) {
                return false;
            }
            if (!this.aesKey.equals(that.aesKey)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares field by field in id order, presence first and then value. An absent field sorts
     * before a present one (false before true), so when the ids are equal, a struct with no aesKey
     * comes before one that has a key. Keys are compared with ByteBuffer.compareTo over their
     * remaining bytes.
     */
    @Override
    public int compareTo(final FindAnonymousIdResult other) {
        // When the runtime classes differ, as with a subclass instance, the order falls back to
        // the class names.
        if (!this.getClass().equals(other.getClass())) {
            return this.getClass().getName().compareTo(other.getClass().getName());
        }
        int lastComparison = 0;
        lastComparison = Boolean.valueOf(this.isSetAnonymousId()).compareTo(Boolean.valueOf(other.isSetAnonymousId()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetAnonymousId()) {
            lastComparison = TBaseHelper.compareTo(this.anonymousId, other.anonymousId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(this.isSetAesKey()).compareTo(Boolean.valueOf(other.isSetAesKey()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetAesKey()) {
            lastComparison = this.aesKey.compareTo(other.aesKey);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    @Override
    public void read(final TProtocol iprot) throws TException {
        throw null;
    }

    @Override
    public void write(final TProtocol oprot) throws TException {
        this.validate();
        throw null;
    }

    @Override
    public String toString() {
        // anonymousId is printed even when unset, and the key is rendered by TBaseHelper.toString,
        // with the text null when the key is absent.
        final StringBuilder sb = new StringBuilder("FindAnonymousIdResult(");
        sb.append("anonymousId:");
        sb.append(this.anonymousId);
        sb.append(", ");
        sb.append("aesKey:");
        if (this.aesKey == null) {
            sb.append("null");
        } else {
            TBaseHelper.toString(this.aesKey, sb);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Only aesKey is checked because it is the one REQUIRED field; the exception message includes
     * the toString output.
     */
    public void validate() throws TException {
        if (this.aesKey == null) {
            throw new TProtocolException("Required field 'aesKey' was not present! Struct: " + this.toString());
        }
    }

    static {
        // EnumMap keeps its entries in _Fields declaration order.
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
        tmpMap.put(_Fields.ANONYMOUS_ID, new FieldMetaData("anonymousId", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I64)));
        // The true flag marks the STRING as binary, which is why aesKey is held as a ByteBuffer.
        tmpMap.put(_Fields.AES_KEY, new FieldMetaData("aesKey", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.STRING, true)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(FindAnonymousIdResult.class, metaDataMap);
    }

    /**
     * Maps between Thrift field ids, field names and constants. findByThriftId returns null for an
     * unknown id such as 3, and findByThriftIdOrThrow turns that case into an
     * IllegalArgumentException.
     */
    public enum _Fields implements TFieldIdEnum {
        ANONYMOUS_ID((short) 1, "anonymousId"),
        AES_KEY((short) 2, "aesKey");

        private static final Map<String, _Fields> byName;
        private final short _thriftId;
        private final String _fieldName;

        public static _Fields findByThriftId(final int fieldId) {
            switch (fieldId) {
                case 1: {
                    return _Fields.ANONYMOUS_ID;
                }
                case 2: {
                    return _Fields.AES_KEY;
                }
                default: {
                    return null;
                }
            }
        }

        public static _Fields findByThriftIdOrThrow(final int fieldId) {
            final _Fields fields = findByThriftId(fieldId);
            if (fields == null) {
                throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            }
            return fields;
        }

        /**
         * Exact, case-sensitive lookup in byName; a name that does not match returns null.
         */
        public static _Fields findByName(final String name) {
            return _Fields.byName.get(name);
        }

        private _Fields(final short thriftId, final String fieldName) {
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
            // Built once when the enum is initialised, keyed by the same names used in the field
            // descriptors.
            byName = new HashMap<>();
            for (final _Fields field : EnumSet.allOf(_Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }
    }
}
