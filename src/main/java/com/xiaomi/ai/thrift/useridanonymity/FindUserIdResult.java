/*
 * Holds the answer to a user-id lookup as a Thrift struct of two longs, userId and anonymousId.
 * Each long has its own bit in a two-bit BitSet, so an unset field can be told apart from one set
 * to 0. Values go in through the chained setters, the one-argument constructor or setFieldValue
 * keyed by _Fields, and come out through the getters or getFieldValue. anonymousId is OPTIONAL in
 * metaDataMap, and toString, hashCode and equals skip its value whenever its bit is clear.
 * validate enforces nothing.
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
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;

public class FindUserIdResult implements TBase<FindUserIdResult, FindUserIdResult._Fields>, Serializable, Cloneable {
    private static final TStruct STRUCT_DESC = new TStruct();
    /**
     * Both fields use Thrift type code 10 (I64), with field ids 1 and 2 matching _Fields.
     */
    private static final TField USER_ID_FIELD_DESC = new TField("userId", (byte) 10, (short) 1);
    private static final TField ANONYMOUS_ID_FIELD_DESC = new TField("anonymousId", (byte) 10, (short) 2);
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    private static final int __USERID_ISSET_ID = 0;
    private static final int __ANONYMOUSID_ISSET_ID = 1;
    /**
     * Bit 0 tracks userId and bit 1 tracks anonymousId; the setters, the unsetters and clear keep
     * the bits in step with the two long fields.
     */
    private BitSet __isset_bit_vector = new BitSet(2);
    public long userId;
    public long anonymousId;

    @Override
    public boolean equals(final Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof FindUserIdResult) {
            return this.equals((FindUserIdResult) that);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: userId always contributes by value, while anonymousId adds a presence
        // flag and adds its value only when bit 1 is set. Two results that differ only in the
        // stored value of an unset anonymousId therefore hash alike.
        final HashCodeBuilder builder = new HashCodeBuilder();
        // userId is always counted as present
        builder.append(true);
        builder.append(this.userId);
        final boolean isset = this.isSetAnonymousId();
        builder.append(isset);
        if (isset) {
            builder.append(this.anonymousId);
        }
        return builder.toHashCode();
    }

    public FindUserIdResult setUserId(final long userId) {
        this.userId = userId;
        // Setting bit 0 marks userId present even when the value is 0.
        this.setUserIdIsSet(true);
        return this;
    }

    public void unsetUserId() {
        this.__isset_bit_vector.clear(0);
    }

    public boolean isSetUserId() {
        return this.__isset_bit_vector.get(0);
    }

    public void setUserIdIsSet(final boolean value) {
        this.__isset_bit_vector.set(0, value);
    }

    public FindUserIdResult setAnonymousId(final long anonymousId) {
        this.anonymousId = anonymousId;
        // Setting bit 1 marks anonymousId present, which makes toString, equals and hashCode
        // include it.
        this.setAnonymousIdIsSet(true);
        return this;
    }

    public void unsetAnonymousId() {
        this.__isset_bit_vector.clear(1);
    }

    public boolean isSetAnonymousId() {
        return this.__isset_bit_vector.get(1);
    }

    public void setAnonymousIdIsSet(final boolean value) {
        this.__isset_bit_vector.set(1, value);
    }

    /**
     * Generic setter: null clears the field's bit and leaves the stored value in place. Any other
     * value must be a Long, or the cast throws ClassCastException.
     */
    public void setFieldValue(final _Fields field, final Object value) {
        switch (field) {
            case USER_ID: {
                if (value == null) {
                    this.unsetUserId();
                } else {
                    this.setUserId((Long) value);
                }
                break;
            }
            case ANONYMOUS_ID: {
                if (value == null) {
                    this.unsetAnonymousId();
                } else {
                    this.setAnonymousId((Long) value);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Both fields come back boxed whether or not their bits are set, so an unset field reads as
     * its stored value, 0 by default.
     */
    public Object getFieldValue(final _Fields field) {
        switch (field) {
            case USER_ID: {
                return new Long(this.getUserId());
            }
            case ANONYMOUS_ID: {
                return new Long(this.getAnonymousId());
            }
            default: {
                throw new IllegalStateException();
            }
        }
    }

    public boolean isSet(final _Fields field) {
        // A null field is rejected up front with IllegalArgumentException.
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case USER_ID: {
                return this.isSetUserId();
            }
            case ANONYMOUS_ID: {
                return this.isSetAnonymousId();
            }
            default: {
                throw new IllegalStateException();
            }
        }
    }

    public FindUserIdResult() {
    }

    /**
     * Only userId is marked set; anonymousId stays unset, so toString omits it and equals ignores
     * its value.
     */
    public FindUserIdResult(final long userId) {
        this();
        this.userId = userId;
        this.setUserIdIsSet(true);
    }

    public FindUserIdResult(final FindUserIdResult other) {
        // The flags are copied into this object's own BitSet rather than shared; both fields are
        // primitives, so plain assignment already copies their values.
        this.__isset_bit_vector.clear();
        this.__isset_bit_vector.or(other.__isset_bit_vector);
        this.userId = other.userId;
        this.anonymousId = other.anonymousId;
    }

    @Override
    public FindUserIdResult deepCopy() {
        return new FindUserIdResult(this);
    }

    @Override
    public void clear() {
        // Clears each flag and zeroes each value, leaving the same state as the no-argument
        // constructor.
        this.setUserIdIsSet(false);
        this.userId = 0L;
        this.setAnonymousIdIsSet(false);
        this.anonymousId = 0L;
    }

    public long getUserId() {
        return this.userId;
    }

    public long getAnonymousId() {
        return this.anonymousId;
    }

    @Override
    public _Fields fieldForId(final int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    /**
     * userId is compared by value whatever its bit says. anonymousId must be set on both sides or
     * on neither, and its value matters only when set. For example, a result with anonymousId
     * unset but holding 7 equals one with anonymousId unset holding 0.
     */
    public boolean equals(final FindUserIdResult that) {
        if (that == null) {
            return false;
        }
        final boolean userIdEquals = this.userId == that.userId;
        if (!userIdEquals) {
            return false;
        }
        final boolean anonymousIdEquals = this.isSetAnonymousId();
        final boolean that_present_anonymousId = that.isSetAnonymousId();
        if (anonymousIdEquals || that_present_anonymousId) {
            if (!(anonymousIdEquals && that_present_anonymousId)) {
                return false;
            }
            if (this.anonymousId != that.anonymousId) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares field by field in id order, presence first and then value, with an absent field
     * sorting before a present one. For example, userId 5 with no anonymousId sorts before userId
     * 5 with anonymousId 1.
     */
    @Override
    public int compareTo(final FindUserIdResult other) {
        // When the runtime classes differ, the order falls back to the class names.
        if (!this.getClass().equals(other.getClass())) {
            return this.getClass().getName().compareTo(other.getClass().getName());
        }
        int lastComparison = 0;
        lastComparison = Boolean.valueOf(this.isSetUserId()).compareTo(other.isSetUserId());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetUserId()) {
            lastComparison = TBaseHelper.compareTo(this.userId, other.userId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(this.isSetAnonymousId()).compareTo(other.isSetAnonymousId());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.isSetAnonymousId()) {
            lastComparison = TBaseHelper.compareTo(this.anonymousId, other.anonymousId);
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
        // userId is always printed, and anonymousId only when bit 1 is set; new
        // FindUserIdResult(5) prints FindUserIdResult(userId:5).
        final StringBuilder sb = new StringBuilder("FindUserIdResult(");
        sb.append("userId:");
        sb.append(this.userId);
        if (this.isSetAnonymousId()) {
            sb.append(", ");
            sb.append("anonymousId:");
            sb.append(this.anonymousId);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * No check is made: metaDataMap marks userId DEFAULT and anonymousId OPTIONAL, so no field is
     * REQUIRED.
     */
    public void validate() throws TException {
    }

    static {
        // EnumMap keeps its entries in _Fields declaration order.
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
        tmpMap.put(_Fields.USER_ID, new FieldMetaData("userId", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I64)));
        tmpMap.put(_Fields.ANONYMOUS_ID, new FieldMetaData("anonymousId", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(FindUserIdResult.class, metaDataMap);
    }

    /**
     * Maps between Thrift field ids, field names and constants; findByThriftIdOrThrow turns the
     * null that findByThriftId returns for an unknown id into IllegalArgumentException.
     */
    public enum _Fields implements TFieldIdEnum {
        USER_ID((short) 1, "userId"),
        ANONYMOUS_ID((short) 2, "anonymousId");

        private static final Map<String, _Fields> byName;
        private final short _thriftId;
        private final String _fieldName;

        /**
         * Any id other than 1 or 2, such as 0 or 3, yields null.
         */
        public static _Fields findByThriftId(final int fieldId) {
            switch (fieldId) {
                case 1: {
                    return _Fields.USER_ID;
                }
                case 2: {
                    return _Fields.ANONYMOUS_ID;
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
         * Exact, case-sensitive lookup; an unknown name returns null.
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
            // Filled once at enum initialisation from each constant's field name.
            byName = new HashMap<>();
            for (final _Fields field : EnumSet.allOf(_Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }
    }
}
