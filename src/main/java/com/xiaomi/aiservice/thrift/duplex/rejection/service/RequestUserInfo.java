/*
 * Holds a user record with four fields as a Thrift struct: a required userId, plus optional
 * gender, age and voiceId. The three string fields count as present when they are non-null. The
 * primitive age has a separate bit in a BitSet, so its presence must be read through isSetAge and
 * not by comparing it to zero. The generic accessors setFieldValue, getFieldValue and isSet
 * dispatch on the _Fields enum, which maps numeric field ids and names to constants. equals,
 * hashCode and compareTo each check presence before values, and validate enforces that userId is
 * present.
 */
package com.xiaomi.aiservice.thrift.duplex.rejection.service;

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
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TStruct;

public class RequestUserInfo implements TBase<RequestUserInfo, RequestUserInfo._Fields>, java.io.Serializable, Cloneable {
    /**
     * Index of age's presence bit within __isset_bit_vector; the age accessors use the literal 0
     * directly, so the two must stay in step.
     */
    private static final int __AGE_ISSET_ID = 0;
    private static final TStruct STRUCT_DESC = new TStruct();
    /**
     * Wire descriptors pairing each field name with its field id 1 to 4, the same ids _Fields uses
     * for lookup.
     */
    private static final TField USER_ID_FIELD_DESC = new TField("userId", (byte)11, (short)1);
    private static final TField GENDER_FIELD_DESC = new TField("gender", (byte)11, (short)2);
    private static final TField AGE_FIELD_DESC = new TField("age", (byte)8, (short)3);
    private static final TField VOICE_ID_FIELD_DESC = new TField("voiceId", (byte)11, (short)4);
    /**
     * One bit per primitive field; only age needs one, since the string fields signal absence by
     * being null.
     */
    private BitSet __isset_bit_vector = new BitSet(1);
    public String userId;
    public String gender;
    public int age;
    public String voiceId;
    /**
     * Read-only EnumMap of per-field metadata, built in the static block and registered with
     * FieldMetaData for this class; userId is the only field marked REQUIRED.
     */
    public static final Map<_Fields, FieldMetaData> metaDataMap;

    static {
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap(_Fields.class);
        tmpMap.put(_Fields.USER_ID, new FieldMetaData("userId", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.GENDER, new FieldMetaData("gender", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.AGE, new FieldMetaData("age", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I32)));
        tmpMap.put(_Fields.VOICE_ID, new FieldMetaData("voiceId", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(RequestUserInfo.class, metaDataMap);
    }

    public RequestUserInfo() {
    }

    /**
     * Sets only the required field; the optional strings stay null, and age starts at 0 with its
     * bit clear.
     */
    public RequestUserInfo(String userId) {
        this();
        this.userId = userId;
    }

    /**
     * Copies the presence bits first so age's set state follows the source, then assigns the
     * strings by reference, which suffices since String is immutable. age is copied whether or not
     * it is set, so an unset age keeps whatever value the source held.
     */
    public RequestUserInfo(RequestUserInfo other) {
        this.__isset_bit_vector.clear();
        this.__isset_bit_vector.or(other.__isset_bit_vector);
        if (other.isSetUserId()) {
            this.userId = other.userId;
        }

        if (other.isSetGender()) {
            this.gender = other.gender;
        }

        this.age = other.age;
        if (other.isSetVoiceId()) {
            this.voiceId = other.voiceId;
        }

    }

    /**
     * Builds a new instance through the copy constructor, so later setter calls on either object
     * do not affect the other.
     */
    public RequestUserInfo deepCopy() {
        return new RequestUserInfo(this);
    }

    public void clear() {
        this.userId = null;
        this.gender = null;
        // Clearing the bit is what marks age absent; resetting the value to 0 alone would leave
        // isSetAge returning true.
        this.setAgeIsSet(false);
        this.age = 0;
        this.voiceId = null;
    }

    public String getUserId() {
        return this.userId;
    }

    /**
     * Returns this so setters can be chained, for example new
     * RequestUserInfo("u1").setGender("f").setAge(30).
     */
    public RequestUserInfo setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public void unsetUserId() {
        this.userId = null;
    }

    public boolean isSetUserId() {
        return this.userId != null;
    }

    /**
     * Passing false nulls the field; passing true does nothing, because a string field only counts
     * as set once it holds a non-null value.
     */
    public void setUserIdIsSet(boolean value) {
        if (!value) {
            this.userId = null;
        }

    }

    public String getGender() {
        return this.gender;
    }

    public RequestUserInfo setGender(String gender) {
        this.gender = gender;
        return this;
    }

    public void unsetGender() {
        this.gender = null;
    }

    public boolean isSetGender() {
        return this.gender != null;
    }

    public void setGenderIsSet(boolean value) {
        if (!value) {
            this.gender = null;
        }

    }

    public int getAge() {
        return this.age;
    }

    /**
     * Setting the bit matters: a 0 written here counts as present, unlike a freshly built object
     * whose age is also 0 but unset.
     */
    public RequestUserInfo setAge(int age) {
        this.age = age;
        this.setAgeIsSet(true);
        return this;
    }

    /**
     * Leaves the stored age value in place and only clears the bit; equals, hashCode, compareTo
     * and toString then ignore age.
     */
    public void unsetAge() {
        this.__isset_bit_vector.clear(0);
    }

    public boolean isSetAge() {
        return this.__isset_bit_vector.get(0);
    }

    public void setAgeIsSet(boolean value) {
        this.__isset_bit_vector.set(0, value);
    }

    public String getVoiceId() {
        return this.voiceId;
    }

    public RequestUserInfo setVoiceId(String voiceId) {
        this.voiceId = voiceId;
        return this;
    }

    public void unsetVoiceId() {
        this.voiceId = null;
    }

    public boolean isSetVoiceId() {
        return this.voiceId != null;
    }

    public void setVoiceIdIsSet(boolean value) {
        if (!value) {
            this.voiceId = null;
        }

    }

    /**
     * Generic setter keyed by _Fields: a null value unsets the field, otherwise the value is cast
     * to the field's type. Passing a Long for AGE therefore throws ClassCastException at the
     * Integer cast.
     */
    public void setFieldValue(_Fields field, Object value) {
        switch(field) {
            case USER_ID:
                if (value == null) {
                    this.unsetUserId();
                } else {
                    this.setUserId((String)value);
                }
                break;
            case GENDER:
                if (value == null) {
                    this.unsetGender();
                } else {
                    this.setGender((String)value);
                }
                break;
            case AGE:
                if (value == null) {
                    this.unsetAge();
                } else {
                    this.setAge((Integer)value);
                }
                break;
            case VOICE_ID:
                if (value == null) {
                    this.unsetVoiceId();
                } else {
                    this.setVoiceId((String)value);
                }
        }

    }

    /**
     * Returns age boxed even when it is unset, so a caller sees 0 rather than null; use isSet to
     * tell the two cases apart.
     */
    public Object getFieldValue(_Fields field) {
        switch(field) {
            case USER_ID:
                return this.getUserId();
            case GENDER:
                return this.getGender();
            case AGE:
                return new Integer(this.getAge());
            case VOICE_ID:
                return this.getVoiceId();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Rejects a null field with IllegalArgumentException; the default branch is not reached by any
     * of the four constants.
     */
    public boolean isSet(_Fields field) {
        if (field == null) {
            throw new IllegalArgumentException();
        } else {
            switch(field) {
                case USER_ID:
                    return this.isSetUserId();
                case GENDER:
                    return this.isSetGender();
                case AGE:
                    return this.isSetAge();
                case VOICE_ID:
                    return this.isSetVoiceId();
                default:
                    throw new IllegalStateException();
            }
        }
    }

    public boolean equals(Object that) {
        if (that == null) {
            return false;
        } else {
            return that instanceof RequestUserInfo ? this.equals((RequestUserInfo)that) : false;
        }
    }

    /**
     * Walks the fields in id order. If either side has a field, both must have it and the values
     * must match; if neither has it, the field is skipped. So an object with age unset but holding
     * 5 equals one with age unset and holding 0.
     */
    public boolean equals(RequestUserInfo that) {
        if (that == null) {
            return false;
        } else {
            boolean this_present_userId = this.isSetUserId();
            boolean that_present_userId = that.isSetUserId();
            if (this_present_userId || that_present_userId) {
                if (!this_present_userId || !that_present_userId) {
                    return false;
                }

                if (!this.userId.equals(that.userId)) {
                    return false;
                }
            }

            boolean this_present_gender = this.isSetGender();
            boolean that_present_gender = that.isSetGender();
            if (this_present_gender || that_present_gender) {
                if (!this_present_gender || !that_present_gender) {
                    return false;
                }

                if (!this.gender.equals(that.gender)) {
                    return false;
                }
            }

            boolean this_present_age = this.isSetAge();
            boolean that_present_age = that.isSetAge();
            if (this_present_age || that_present_age) {
                if (!this_present_age || !that_present_age) {
                    return false;
                }

                if (this.age != that.age) {
                    return false;
                }
            }

            boolean this_present_voiceId = this.isSetVoiceId();
            boolean that_present_voiceId = that.isSetVoiceId();
            if (this_present_voiceId || that_present_voiceId) {
                if (!this_present_voiceId || !that_present_voiceId) {
                    return false;
                }

                if (!this.voiceId.equals(that.voiceId)) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Mirrors equals: a presence flag is appended for every field and the value only when present.
     * Objects equal under equals therefore produce the same hash.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_userId = this.isSetUserId();
        builder.append(present_userId);
        if (present_userId) {
            builder.append(this.userId);
        }

        boolean present_gender = this.isSetGender();
        builder.append(present_gender);
        if (present_gender) {
            builder.append(this.gender);
        }

        boolean present_age = this.isSetAge();
        builder.append(present_age);
        if (present_age) {
            builder.append(this.age);
        }

        boolean present_voiceId = this.isSetVoiceId();
        builder.append(present_voiceId);
        if (present_voiceId) {
            builder.append(this.voiceId);
        }

        return builder.toHashCode();
    }

    /**
     * Orders by fields in id order, comparing presence first and then the value; the first nonzero
     * result decides. Unset sorts before set, since false compares below true. For example, userId
     * "a" against "b" returns a negative number without looking at gender.
     */
    public int compareTo(RequestUserInfo other) {
        // Objects of different runtime classes are ordered by class name instead of by field
        // values.
        if (!this.getClass().equals(other.getClass())) {
            return this.getClass().getName().compareTo(other.getClass().getName());
        } else {
            int lastComparison = 0;
            lastComparison = Boolean.valueOf(this.isSetUserId()).compareTo(other.isSetUserId());
            if (lastComparison != 0) {
                return lastComparison;
            } else {
                if (this.isSetUserId()) {
                    lastComparison = this.userId.compareTo(other.userId);
                    if (lastComparison != 0) {
                        return lastComparison;
                    }
                }

                lastComparison = Boolean.valueOf(this.isSetGender()).compareTo(other.isSetGender());
                if (lastComparison != 0) {
                    return lastComparison;
                } else {
                    if (this.isSetGender()) {
                        lastComparison = this.gender.compareTo(other.gender);
                        if (lastComparison != 0) {
                            return lastComparison;
                        }
                    }

                    lastComparison = Boolean.valueOf(this.isSetAge()).compareTo(other.isSetAge());
                    if (lastComparison != 0) {
                        return lastComparison;
                    } else {
                        if (this.isSetAge()) {
                            lastComparison = TBaseHelper.compareTo(this.age, other.age);
                            if (lastComparison != 0) {
                                return lastComparison;
                            }
                        }

                        lastComparison = Boolean.valueOf(this.isSetVoiceId()).compareTo(other.isSetVoiceId());
                        if (lastComparison != 0) {
                            return lastComparison;
                        } else {
                            if (this.isSetVoiceId()) {
                                lastComparison = this.voiceId.compareTo(other.voiceId);
                                if (lastComparison != 0) {
                                    return lastComparison;
                                }
                            }

                            return 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null for an unknown id rather than throwing.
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

    /**
     * userId is always printed, as "null" when missing, while optional fields appear only when
     * set. For example, the output might be RequestUserInfo(userId:u1, age:30).
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("RequestUserInfo(");
        sb.append("userId:");
        if (this.userId == null) {
            sb.append("null");
        } else {
            sb.append(this.userId);
        }

        if (this.isSetGender()) {
            sb.append(", ");
            sb.append("gender:");
            if (this.gender == null) {
                sb.append("null");
            } else {
                sb.append(this.gender);
            }
        }

        if (this.isSetAge()) {
            sb.append(", ");
            sb.append("age:");
            sb.append(this.age);
        }

        if (this.isSetVoiceId()) {
            sb.append(", ");
            sb.append("voiceId:");
            if (this.voiceId == null) {
                sb.append("null");
            } else {
                sb.append(this.voiceId);
            }
        }

        sb.append(")");
        return sb.toString();
    }

    /**
     * Only userId is checked, so absent optional fields pass. The message embeds toString, so the
     * failing object's contents appear in the exception.
     */
    public void validate() throws TException {
        if (this.userId == null) {
            throw new TProtocolException("Required field 'userId' was not present! Struct: " + this.toString());
        }
    }

    /**
     * Links each field's numeric id and name to a constant; findByThriftId uses a fixed switch,
     * while findByName relies on the byName map.
     */
    public static enum _Fields implements TFieldIdEnum {
        USER_ID((short)1, "userId"),
        GENDER((short)2, "gender"),
        AGE((short)3, "age"),
        VOICE_ID((short)4, "voiceId");

        private static final Map<String, _Fields> byName = new HashMap();
        private final short _thriftId;
        private final String _fieldName;

        public static _Fields findByThriftId(int fieldId) {
            switch(fieldId) {
                case 1:
                    return USER_ID;
                case 2:
                    return GENDER;
                case 3:
                    return AGE;
                case 4:
                    return VOICE_ID;
                default:
                    return null;
            }
        }

        /**
         * Same lookup as findByThriftId but throws IllegalArgumentException naming the id, for
         * example "Field 7 doesn't exist!".
         */
        public static _Fields findByThriftIdOrThrow(int fieldId) {
            _Fields fields = findByThriftId(fieldId);
            if (fields == null) {
                throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            } else {
                return fields;
            }
        }

        /**
         * Exact, case-sensitive match on the field name; an unknown name returns null.
         */
        public static _Fields findByName(String name) {
            return byName.get(name);
        }

        private _Fields(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }

        public String getFieldName() {
            return this._fieldName;
        }

        static {
            // Runs after all constants are constructed, so each one is registered in byName under
            // its field name before findByName can be called.
            Iterator iterator = EnumSet.allOf(_Fields.class).iterator();

            while(iterator.hasNext()) {
                _Fields field = (_Fields)iterator.next();
                byName.put(field.getFieldName(), field);
            }

        }
    }
}
