/*
 * Models a Thrift struct of ten numbered fields: three long values and a short, three strings, a
 * ByteBuffer, a KeyStatus enum, and two optional long timestamps. The five primitive fields cannot
 * be null, so whether each was assigned is tracked in a five-bit BitSet. The object fields count
 * as set exactly when they are non-null. Setters, the generic setFieldValue/getFieldValue/isSet
 * dispatch, equals, hashCode, compareTo and toString all read that same presence state. The static
 * metaDataMap registers each field's requirement level with Thrift, and validate checks the
 * required object fields before write continues.
 */
package com.xiaomi.ai.thrift.secretkey;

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
import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TStruct;

public class SecretKeyInfo implements TBase<SecretKeyInfo, SecretKeyInfo._Fields>, Serializable, Cloneable {
    /**
     * These are bit positions inside __isset_bit_vector: owner uses 0, keyGroup 1, keyLength 2,
     * updateTime 3 and createTime 4. The accessors below pass the literal indexes rather than
     * these constants, so the two must be kept in agreement by hand.
     */
    private static final int __CREATETIME_ISSET_ID = 4;
    private static final int __KEYGROUP_ISSET_ID = 1;
    private static final int __KEYLENGTH_ISSET_ID = 2;
    private static final int __OWNER_ISSET_ID = 0;
    private static final int __UPDATETIME_ISSET_ID = 3;
    /**
     * The struct descriptor is built with no name. Each TField descriptor below pairs a field name
     * with its Thrift type code and field id, and those ids must match the ones declared in
     * _Fields.
     */
    private static final TStruct STRUCT_DESC = new TStruct();
    private static final TField OWNER_FIELD_DESC = new TField("owner", (byte) 10, (short) 1);
    private static final TField KEY_CATEGORY_FIELD_DESC = new TField("keyCategory", (byte) 11, (short) 2);
    private static final TField KEY_GROUP_FIELD_DESC = new TField("keyGroup", (byte) 10, (short) 3);
    private static final TField KEY_ID_FIELD_DESC = new TField("keyId", (byte) 11, (short) 4);
    private static final TField KEY_TYPE_FIELD_DESC = new TField("keyType", (byte) 11, (short) 5);
    private static final TField KEY_LENGTH_FIELD_DESC = new TField("keyLength", (byte) 6, (short) 6);
    private static final TField ENCRYPTED_KEY_FIELD_DESC = new TField("encryptedKey", (byte) 11, (short) 7);
    private static final TField STATUS_FIELD_DESC = new TField("status", (byte) 8, (short) 8);
    private static final TField UPDATE_TIME_FIELD_DESC = new TField("updateTime", (byte) 10, (short) 9);
    private static final TField CREATE_TIME_FIELD_DESC = new TField("createTime", (byte) 10, (short) 10);
    /**
     * This is an unmodifiable per-field record of requirement level and value type, filled once in
     * the static block and shared by every instance.
     */
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    /**
     * Holds the presence flags for owner, keyGroup, keyLength, updateTime and createTime. Without
     * these flags, a stored zero could not be told apart from a value that was never assigned.
     */
    private BitSet __isset_bit_vector;
    public long createTime;
    /**
     * Holds binary content. The getters, setters, equals, hashCode and compareTo all operate on
     * this one buffer reference rather than on separate copies.
     */
    public ByteBuffer encryptedKey;
    public String keyCategory;
    public long keyGroup;
    public String keyId;
    public short keyLength;
    public String keyType;
    public long owner;
    public KeyStatus status;
    public long updateTime;

    /**
     * Maps Thrift field ids and wire names to the struct's fields. Lookup by id goes through a
     * switch, and lookup by name goes through a HashMap filled once when the enum class loads.
     */
    public enum _Fields implements TFieldIdEnum {
        OWNER((short) 1, "owner"),
        KEY_CATEGORY((short) 2, "keyCategory"),
        KEY_GROUP((short) 3, "keyGroup"),
        KEY_ID((short) 4, "keyId"),
        KEY_TYPE((short) 5, "keyType"),
        KEY_LENGTH((short) 6, "keyLength"),
        ENCRYPTED_KEY((short) 7, "encryptedKey"),
        STATUS((short) 8, "status"),
        UPDATE_TIME((short) 9, "updateTime"),
        CREATE_TIME((short) 10, "createTime");
        
        /**
         * Holds the name index used by findByName. It is filled only by the static block below,
         * after all constants exist.
         */
        private static final Map<String, _Fields> byName = new HashMap<>();
        private final String _fieldName;
        private final short _thriftId;

        static {
            // Registers every constant under its wire name. For example, findByName("keyId")
            // returns KEY_ID, and a name that is not registered returns null.
            for (_Fields fields : EnumSet.allOf(_Fields.class)) {
                byName.put(fields.getFieldName(), fields);
            }
        }

        private _Fields(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        /**
         * Returns null for any id outside 1 to 10 rather than throwing. For example, id 11 or id 0
         * yields null, which lets callers treat the field as unknown.
         */
        public static _Fields findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return OWNER;
                case 2:
                    return KEY_CATEGORY;
                case 3:
                    return KEY_GROUP;
                case 4:
                    return KEY_ID;
                case 5:
                    return KEY_TYPE;
                case 6:
                    return KEY_LENGTH;
                case 7:
                    return ENCRYPTED_KEY;
                case 8:
                    return STATUS;
                case 9:
                    return UPDATE_TIME;
                case 10:
                    return CREATE_TIME;
                default:
                    return null;
            }
        }

        /**
         * Use this variant when an unknown id is an error. For id 0, it throws
         * IllegalArgumentException with the message "Field 0 doesn't exist!".
         */
        public static _Fields findByThriftIdOrThrow(int fieldId) {
            _Fields fields = findByThriftId(fieldId);
            if (fields == null) {
                throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            }
            return fields;
        }

        public static _Fields findByName(String name) {
            return byName.get(name);
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }

        public String getFieldName() {
            return this._fieldName;
        }
    }

    static {
        // Records the requirement levels: keyCategory, keyId, keyType, encryptedKey and status are
        // REQUIRED; updateTime and createTime are OPTIONAL; owner, keyGroup and keyLength are
        // DEFAULT. The REQUIRED set is the one validate enforces.
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap(_Fields.class);
        tmpMap.put(_Fields.OWNER, new FieldMetaData("owner", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I64)));
        tmpMap.put(_Fields.KEY_CATEGORY, new FieldMetaData("keyCategory", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.KEY_GROUP, new FieldMetaData("keyGroup", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I64)));
        tmpMap.put(_Fields.KEY_ID, new FieldMetaData("keyId", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.KEY_TYPE, new FieldMetaData("keyType", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.KEY_LENGTH, new FieldMetaData("keyLength", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I16)));
        // The extra true argument marks this STRING-typed field as binary, which matches its
        // ByteBuffer storage.
        tmpMap.put(_Fields.ENCRYPTED_KEY, new FieldMetaData("encryptedKey", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.STRING, true)));
        tmpMap.put(_Fields.STATUS, new FieldMetaData("status", TFieldRequirementType.REQUIRED, new EnumMetaData(TType.ENUM, KeyStatus.class)));
        tmpMap.put(_Fields.UPDATE_TIME, new FieldMetaData("updateTime", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64)));
        tmpMap.put(_Fields.CREATE_TIME, new FieldMetaData("createTime", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers the map under this class with Thrift's global metadata table, so generic code
        // can look up the field descriptions from the class alone.
        FieldMetaData.addStructMetaDataMap(SecretKeyInfo.class, metaDataMap);
    }

    /**
     * Reserves one bit per primitive field; every flag starts cleared, so a freshly built struct
     * reports every field as unset.
     */
    public SecretKeyInfo() {
        this.__isset_bit_vector = new BitSet(5);
    }

    /**
     * Assigns every field except the two timestamps. Presence bits are raised for owner, keyGroup
     * and keyLength. The string, buffer and enum fields become set only if the passed values are
     * non-null. updateTime and createTime remain unset.
     */
    public SecretKeyInfo(long owner, String keyCategory, long keyGroup, String keyId, String keyType, short keyLength, ByteBuffer encryptedKey, KeyStatus status) {
        this();
        this.owner = owner;
        setOwnerIsSet(true);
        this.keyCategory = keyCategory;
        this.keyGroup = keyGroup;
        setKeyGroupIsSet(true);
        this.keyId = keyId;
        this.keyType = keyType;
        this.keyLength = keyLength;
        setKeyLengthIsSet(true);
        this.encryptedKey = encryptedKey;
        this.status = status;
    }

    /**
     * Copies the presence bits first, then the values. Primitive values are copied whether or not
     * their bit is set. The strings and the status enum are shared by reference, and encryptedKey
     * goes through TBaseHelper.copyBinary rather than plain assignment.
     */
    public SecretKeyInfo(SecretKeyInfo other) {
        this.__isset_bit_vector = new BitSet(5);
        this.__isset_bit_vector.clear();
        // ORing the source bits into an empty set leaves this copy with exactly the source's
        // presence flags.
        this.__isset_bit_vector.or(other.__isset_bit_vector);
        this.owner = other.owner;
        if (other.isSetKeyCategory()) {
            this.keyCategory = other.keyCategory;
        }
        this.keyGroup = other.keyGroup;
        if (other.isSetKeyId()) {
            this.keyId = other.keyId;
        }
        if (other.isSetKeyType()) {
            this.keyType = other.keyType;
        }
        this.keyLength = other.keyLength;
        if (other.isSetEncryptedKey()) {
            this.encryptedKey = TBaseHelper.copyBinary(other.encryptedKey);
        }
        if (other.isSetStatus()) {
            this.status = other.status;
        }
        this.updateTime = other.updateTime;
        this.createTime = other.createTime;
    }

    /**
     * Satisfies TBase by delegating to the copy constructor, so it has the same sharing and
     * copying behaviour field by field.
     */
    public SecretKeyInfo deepCopy() {
        return new SecretKeyInfo(this);
    }

    /**
     * Returns the struct to the state the no-argument constructor produces: presence bits off,
     * primitives zeroed and object fields nulled. After this call, validate fails until the
     * required fields are assigned again.
     */
    public void clear() {
        setOwnerIsSet(false);
        this.owner = 0;
        this.keyCategory = null;
        setKeyGroupIsSet(false);
        this.keyGroup = 0;
        this.keyId = null;
        this.keyType = null;
        setKeyLengthIsSet(false);
        this.keyLength = (short) 0;
        this.encryptedKey = null;
        this.status = null;
        setUpdateTimeIsSet(false);
        this.updateTime = 0;
        setCreateTimeIsSet(false);
        this.createTime = 0;
    }

    public long getOwner() {
        return this.owner;
    }

    /**
     * Primitive setters store the value and raise its presence bit. Returning this allows chained
     * calls, such as new SecretKeyInfo().setOwner(7).setKeyGroup(2).
     */
    public SecretKeyInfo setOwner(long owner) {
        this.owner = owner;
        setOwnerIsSet(true);
        return this;
    }

    /**
     * Clears only the flag; the stored number is kept. After setOwner(7) and then unsetOwner(),
     * getOwner still returns 7 while isSetOwner reports false.
     */
    public void unsetOwner() {
        this.__isset_bit_vector.clear(0);
    }

    public boolean isSetOwner() {
        return this.__isset_bit_vector.get(0);
    }

    public void setOwnerIsSet(boolean value) {
        this.__isset_bit_vector.set(0, value);
    }

    public String getKeyCategory() {
        return this.keyCategory;
    }

    /**
     * For object fields, presence is simply non-null, so passing null here has the same effect as
     * unsetKeyCategory.
     */
    public SecretKeyInfo setKeyCategory(String keyCategory) {
        this.keyCategory = keyCategory;
        return this;
    }

    public void unsetKeyCategory() {
        this.keyCategory = null;
    }

    public boolean isSetKeyCategory() {
        return this.keyCategory != null;
    }

    /**
     * Passing true does nothing. A reference field becomes set only when a non-null value is
     * assigned, so this method can only clear the field.
     */
    public void setKeyCategoryIsSet(boolean value) {
        if (!value) {
            this.keyCategory = null;
        }
    }

    public long getKeyGroup() {
        return this.keyGroup;
    }

    public SecretKeyInfo setKeyGroup(long keyGroup) {
        this.keyGroup = keyGroup;
        setKeyGroupIsSet(true);
        return this;
    }

    public void unsetKeyGroup() {
        this.__isset_bit_vector.clear(1);
    }

    public boolean isSetKeyGroup() {
        return this.__isset_bit_vector.get(1);
    }

    public void setKeyGroupIsSet(boolean value) {
        this.__isset_bit_vector.set(1, value);
    }

    public String getKeyId() {
        return this.keyId;
    }

    public SecretKeyInfo setKeyId(String keyId) {
        this.keyId = keyId;
        return this;
    }

    public void unsetKeyId() {
        this.keyId = null;
    }

    public boolean isSetKeyId() {
        return this.keyId != null;
    }

    public void setKeyIdIsSet(boolean value) {
        if (!value) {
            this.keyId = null;
        }
    }

    public String getKeyType() {
        return this.keyType;
    }

    public SecretKeyInfo setKeyType(String keyType) {
        this.keyType = keyType;
        return this;
    }

    public void unsetKeyType() {
        this.keyType = null;
    }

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

    public SecretKeyInfo setKeyLength(short keyLength) {
        this.keyLength = keyLength;
        setKeyLengthIsSet(true);
        return this;
    }

    public void unsetKeyLength() {
        this.__isset_bit_vector.clear(2);
    }

    public boolean isSetKeyLength() {
        return this.__isset_bit_vector.get(2);
    }

    public void setKeyLengthIsSet(boolean value) {
        this.__isset_bit_vector.set(2, value);
    }

    /**
     * Replaces the stored buffer with TBaseHelper.rightSize's result and then returns that
     * buffer's backing array, so the array holds exactly the bytes in the buffer. This means a
     * getter call can change which buffer object the field refers to. The field is expected to be
     * set before this is called.
     */
    public byte[] getEncryptedKey() {
        setEncryptedKey(TBaseHelper.rightSize(this.encryptedKey));
        return this.encryptedKey.array();
    }

    /**
     * Returns the stored buffer as it is, without the resizing done by getEncryptedKey. Its
     * position and limit are whatever the last setter left.
     */
    public ByteBuffer BufferForEncryptedKey() {
        return this.encryptedKey;
    }

    /**
     * ByteBuffer.wrap shares the caller's array rather than copying it, so later writes to that
     * array are visible through this struct.
     */
    public SecretKeyInfo setEncryptedKey(byte[] encryptedKey) {
        setEncryptedKey(ByteBuffer.wrap(encryptedKey));
        return this;
    }

    public SecretKeyInfo setEncryptedKey(ByteBuffer encryptedKey) {
        this.encryptedKey = encryptedKey;
        return this;
    }

    public void unsetEncryptedKey() {
        this.encryptedKey = null;
    }

    public boolean isSetEncryptedKey() {
        return this.encryptedKey != null;
    }

    public void setEncryptedKeyIsSet(boolean value) {
        if (!value) {
            this.encryptedKey = null;
        }
    }

    public KeyStatus getStatus() {
        return this.status;
    }

    public SecretKeyInfo setStatus(KeyStatus status) {
        this.status = status;
        return this;
    }

    public void unsetStatus() {
        this.status = null;
    }

    public boolean isSetStatus() {
        return this.status != null;
    }

    public void setStatusIsSet(boolean value) {
        if (!value) {
            this.status = null;
        }
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    /**
     * Raising the bit here is what makes updateTime appear in toString and count in equals,
     * hashCode and compareTo.
     */
    public SecretKeyInfo setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
        setUpdateTimeIsSet(true);
        return this;
    }

    public void unsetUpdateTime() {
        this.__isset_bit_vector.clear(3);
    }

    public boolean isSetUpdateTime() {
        return this.__isset_bit_vector.get(3);
    }

    public void setUpdateTimeIsSet(boolean value) {
        this.__isset_bit_vector.set(3, value);
    }

    public long getCreateTime() {
        return this.createTime;
    }

    /**
     * Same pattern as setUpdateTime, using bit 4.
     */
    public SecretKeyInfo setCreateTime(long createTime) {
        this.createTime = createTime;
        setCreateTimeIsSet(true);
        return this;
    }

    public void unsetCreateTime() {
        this.__isset_bit_vector.clear(4);
    }

    public boolean isSetCreateTime() {
        return this.__isset_bit_vector.get(4);
    }

    public void setCreateTimeIsSet(boolean value) {
        this.__isset_bit_vector.set(4, value);
    }

    /**
     * This is a generic setter keyed by field. A null value unsets the field. Any other value is
     * cast to the field's boxed type, so passing the wrong type, such as an Integer for OWNER,
     * raises ClassCastException.
     */
    public void setFieldValue(_Fields field, Object value) {
        switch (field) {
            case OWNER:
                if (value == null) {
                    unsetOwner();
                    return;
                } else {
                    setOwner(((Long) value).longValue());
                    return;
                }
            case KEY_CATEGORY:
                if (value == null) {
                    unsetKeyCategory();
                    return;
                } else {
                    setKeyCategory((String) value);
                    return;
                }
            case KEY_GROUP:
                if (value == null) {
                    unsetKeyGroup();
                    return;
                } else {
                    setKeyGroup(((Long) value).longValue());
                    return;
                }
            case KEY_ID:
                if (value == null) {
                    unsetKeyId();
                    return;
                } else {
                    setKeyId((String) value);
                    return;
                }
            case KEY_TYPE:
                if (value == null) {
                    unsetKeyType();
                    return;
                } else {
                    setKeyType((String) value);
                    return;
                }
            case KEY_LENGTH:
                if (value == null) {
                    unsetKeyLength();
                    return;
                } else {
                    // The cast requires a Short; a boxed Integer such as 16 would fail the cast
                    // even though its value fits in a short.
                    setKeyLength(((Short) value).shortValue());
                    return;
                }
            case ENCRYPTED_KEY:
                if (value == null) {
                    unsetEncryptedKey();
                    return;
                } else {
                    // This path accepts only a ByteBuffer, unlike the byte[] overload of
                    // setEncryptedKey.
                    setEncryptedKey((ByteBuffer) value);
                    return;
                }
            case STATUS:
                if (value == null) {
                    unsetStatus();
                    return;
                } else {
                    setStatus((KeyStatus) value);
                    return;
                }
            case UPDATE_TIME:
                if (value == null) {
                    unsetUpdateTime();
                    return;
                } else {
                    setUpdateTime(((Long) value).longValue());
                    return;
                }
            case CREATE_TIME:
                if (value == null) {
                    unsetCreateTime();
                    return;
                } else {
                    setCreateTime(((Long) value).longValue());
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Boxes primitive values and returns them whatever their presence bits say, so an unset owner
     * reads back as 0. Unset object fields come back as null.
     */
    public Object getFieldValue(_Fields field) {
        switch (field) {
            case OWNER:
                return new Long(getOwner());
            case KEY_CATEGORY:
                return getKeyCategory();
            case KEY_GROUP:
                return new Long(getKeyGroup());
            case KEY_ID:
                return getKeyId();
            case KEY_TYPE:
                return getKeyType();
            case KEY_LENGTH:
                return new Short(getKeyLength());
            case ENCRYPTED_KEY:
                // Goes through getEncryptedKey, so this case returns a byte[] rather than the
                // buffer and also resizes the stored buffer.
                return getEncryptedKey();
            case STATUS:
                return getStatus();
            case UPDATE_TIME:
                return new Long(getUpdateTime());
            case CREATE_TIME:
                return new Long(getCreateTime());
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Dispatches to the per-field isSet methods. A null field throws IllegalArgumentException
     * rather than returning false.
     */
    public boolean isSet(_Fields field) {
        if (field != null) {
            switch (field) {
                case OWNER:
                    return isSetOwner();
                case KEY_CATEGORY:
                    return isSetKeyCategory();
                case KEY_GROUP:
                    return isSetKeyGroup();
                case KEY_ID:
                    return isSetKeyId();
                case KEY_TYPE:
                    return isSetKeyType();
                case KEY_LENGTH:
                    return isSetKeyLength();
                case ENCRYPTED_KEY:
                    return isSetEncryptedKey();
                case STATUS:
                    return isSetStatus();
                case UPDATE_TIME:
                    return isSetUpdateTime();
                case CREATE_TIME:
                    return isSetCreateTime();
                default:
                    throw new IllegalStateException();
            }
        }
        throw new IllegalArgumentException();
    }

    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        // Any non-SecretKeyInfo argument, including a subclass-unrelated object, compares unequal
        // without further checks.
        if (that instanceof SecretKeyInfo) {
            return equals((SecretKeyInfo) that);
        }
        return false;
    }

    /**
     * owner, keyGroup and keyLength are compared by value alone, without looking at their presence
     * bits. The object fields and the two timestamps must first agree on presence and then on
     * value. For example, two structs that both lack updateTime match even if their stored
     * updateTime numbers differ.
     */
    public boolean equals(SecretKeyInfo that) {
        if (that == null || this.owner != that.owner) {
            return false;
        }
        boolean this_present_keyCategory = isSetKeyCategory();
        boolean that_present_keyCategory = that.isSetKeyCategory();
        // Rejects when exactly one side has the field, or when both have it with unequal values.
        // It passes when neither side has the field.
        if ((this_present_keyCategory || that_present_keyCategory) && (!this_present_keyCategory || !that_present_keyCategory || !this.keyCategory.equals(that.keyCategory))) {
            return false;
        }
        if (this.keyGroup != that.keyGroup) {
            return false;
        }
        boolean this_present_keyId = isSetKeyId();
        boolean that_present_keyId = that.isSetKeyId();
        if ((this_present_keyId || that_present_keyId) && (!this_present_keyId || !that_present_keyId || !this.keyId.equals(that.keyId))) {
            return false;
        }
        boolean this_present_keyType = isSetKeyType();
        boolean that_present_keyType = that.isSetKeyType();
        if ((this_present_keyType || that_present_keyType) && (!this_present_keyType || !that_present_keyType || !this.keyType.equals(that.keyType))) {
            return false;
        }
        if (this.keyLength != that.keyLength) {
            return false;
        }
        boolean this_present_encryptedKey = isSetEncryptedKey();
        boolean that_present_encryptedKey = that.isSetEncryptedKey();
        // ByteBuffer.equals compares only the remaining bytes, so the buffers' positions affect
        // whether equal content matches.
        if ((this_present_encryptedKey || that_present_encryptedKey) && (!this_present_encryptedKey || !that_present_encryptedKey || !this.encryptedKey.equals(that.encryptedKey))) {
            return false;
        }
        boolean this_present_status = isSetStatus();
        boolean that_present_status = that.isSetStatus();
        if ((this_present_status || that_present_status) && (!this_present_status || !that_present_status || !this.status.equals(that.status))) {
            return false;
        }
        boolean this_present_updateTime = isSetUpdateTime();
        boolean that_present_updateTime = that.isSetUpdateTime();
        if ((this_present_updateTime || that_present_updateTime) && (!this_present_updateTime || !that_present_updateTime || this.updateTime != that.updateTime)) {
            return false;
        }
        boolean this_present_createTime = isSetCreateTime();
        boolean that_present_createTime = that.isSetCreateTime();
        if (this_present_createTime || that_present_createTime) {
            if (!this_present_createTime || !that_present_createTime || this.createTime != that.createTime) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each field adds a presence boolean, followed by its value only when present, mirroring
     * equals. owner, keyGroup and keyLength are always appended with a true flag, and status adds
     * its getValue number rather than the enum object.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder().append(true).append(this.owner);
        boolean present_keyCategory = isSetKeyCategory();
        builder = builder.append(present_keyCategory);
        if (present_keyCategory) {
            builder = builder.append(this.keyCategory);
        }
        // present_keyGroup is reused at the end. It starts true and is cleared only when
        // createTime is unset, so the createTime value is appended exactly when isSetCreateTime
        // holds.
        boolean present_keyGroup = true;
        HashCodeBuilder append = builder.append(true).append(this.keyGroup);
        boolean present_keyId = isSetKeyId();
        append = append.append(present_keyId);
        if (present_keyId) {
            append = append.append(this.keyId);
        }
        boolean present_keyType = isSetKeyType();
        append = append.append(present_keyType);
        if (present_keyType) {
            append = append.append(this.keyType);
        }
        append = append.append(true).append(this.keyLength);
        boolean present_encryptedKey = isSetEncryptedKey();
        append = append.append(present_encryptedKey);
        if (present_encryptedKey) {
            append = append.append(this.encryptedKey);
        }
        boolean present_status = isSetStatus();
        append = append.append(present_status);
        if (present_status) {
            append = append.append(this.status.getValue());
        }
        boolean present_updateTime = isSetUpdateTime();
        append = append.append(present_updateTime);
        if (present_updateTime) {
            append = append.append(this.updateTime);
        }
        boolean present_createTime = isSetCreateTime();
        HashCodeBuilder append2 = append.append(present_createTime);
        if (!present_createTime) {
            present_keyGroup = false;
        }
        if (present_keyGroup) {
            append2 = append2.append(this.createTime);
        }
        return append2.toHashCode();
    }

    /**
     * Compares fields in id order. For each field, an unset one sorts before a set one, because
     * Boolean false is less than true, and values are compared only when both are set. Here the
     * primitive fields do respect their presence bits. Objects of different runtime classes are
     * ordered by class name first.
     */
    public int compareTo(SecretKeyInfo other) {
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        int lastComparison = Boolean.valueOf(isSetOwner()).compareTo(Boolean.valueOf(other.isSetOwner()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetOwner()) {
            lastComparison = TBaseHelper.compareTo(this.owner, other.owner);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetKeyCategory()).compareTo(Boolean.valueOf(other.isSetKeyCategory()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetKeyCategory()) {
            lastComparison = this.keyCategory.compareTo(other.keyCategory);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetKeyGroup()).compareTo(Boolean.valueOf(other.isSetKeyGroup()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetKeyGroup()) {
            lastComparison = TBaseHelper.compareTo(this.keyGroup, other.keyGroup);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetKeyId()).compareTo(Boolean.valueOf(other.isSetKeyId()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetKeyId()) {
            lastComparison = this.keyId.compareTo(other.keyId);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetKeyType()).compareTo(Boolean.valueOf(other.isSetKeyType()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetKeyType()) {
            lastComparison = this.keyType.compareTo(other.keyType);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetKeyLength()).compareTo(Boolean.valueOf(other.isSetKeyLength()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetKeyLength()) {
            lastComparison = TBaseHelper.compareTo(this.keyLength, other.keyLength);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetEncryptedKey()).compareTo(Boolean.valueOf(other.isSetEncryptedKey()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetEncryptedKey()) {
            // ByteBuffer.compareTo orders by the remaining bytes, compared lexicographically.
            lastComparison = this.encryptedKey.compareTo(other.encryptedKey);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetStatus()).compareTo(Boolean.valueOf(other.isSetStatus()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetStatus()) {
            // Enum compareTo follows the declaration order of KeyStatus constants, not the numbers
            // hashCode uses.
            lastComparison = this.status.compareTo(other.status);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetUpdateTime()).compareTo(Boolean.valueOf(other.isSetUpdateTime()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUpdateTime()) {
            lastComparison = TBaseHelper.compareTo(this.updateTime, other.updateTime);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetCreateTime()).compareTo(Boolean.valueOf(other.isSetCreateTime()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCreateTime()) {
            lastComparison = TBaseHelper.compareTo(this.createTime, other.createTime);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Delegates to the id switch, so unknown ids yield null here too.
     */
    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    public void read(TProtocol iprot) throws TException {
        // always fails with a NullPointerException
        throw null;
    }

    /**
     * validate runs first, so a struct missing a required field fails with a TProtocolException
     * naming that field before anything else happens.
     */
    public void write(TProtocol oprot) throws TException {
        validate();
        // always fails with a NullPointerException once validation passes
        throw null;
    }

    /**
     * Always prints the first eight fields, writing "null" for absent object fields and printing
     * primitives even when their bits are clear. updateTime and createTime appear only when set.
     * For example, a new struct with setOwner(7) prints as SecretKeyInfo(owner:7,
     * keyCategory:null, keyGroup:0, and so on.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("SecretKeyInfo(");
        sb.append("owner:");
        sb.append(this.owner);
        sb.append(", ");
        sb.append("keyCategory:");
        if (this.keyCategory == null) {
            sb.append("null");
        } else {
            sb.append(this.keyCategory);
        }
        sb.append(", ");
        sb.append("keyGroup:");
        sb.append(this.keyGroup);
        sb.append(", ");
        sb.append("keyId:");
        if (this.keyId == null) {
            sb.append("null");
        } else {
            sb.append(this.keyId);
        }
        sb.append(", ");
        sb.append("keyType:");
        if (this.keyType == null) {
            sb.append("null");
        } else {
            sb.append(this.keyType);
        }
        sb.append(", ");
        sb.append("keyLength:");
        sb.append(this.keyLength);
        sb.append(", ");
        sb.append("encryptedKey:");
        if (this.encryptedKey == null) {
            sb.append("null");
        } else {
            // Uses TBaseHelper to format the buffer's contents rather than the ByteBuffer object's
            // own description.
            TBaseHelper.toString(this.encryptedKey, sb);
        }
        sb.append(", ");
        sb.append("status:");
        if (this.status == null) {
            sb.append("null");
        } else {
            sb.append(this.status);
        }
        if (isSetUpdateTime()) {
            sb.append(", ");
            sb.append("updateTime:");
            sb.append(this.updateTime);
        }
        if (isSetCreateTime()) {
            sb.append(", ");
            sb.append("createTime:");
            sb.append(this.createTime);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Checks the five REQUIRED object fields in id order and reports only the first one that is
     * null. The message embeds the full toString output. Presence bits are never examined, so
     * owner, keyGroup, keyLength and both timestamps may be unset and still pass.
     */
    public void validate() throws TException {
        if (this.keyCategory == null) {
            throw new TProtocolException("Required field 'keyCategory' was not present! Struct: " + toString());
        } else if (this.keyId == null) {
            throw new TProtocolException("Required field 'keyId' was not present! Struct: " + toString());
        } else if (this.keyType == null) {
            throw new TProtocolException("Required field 'keyType' was not present! Struct: " + toString());
        } else if (this.encryptedKey == null) {
            throw new TProtocolException("Required field 'encryptedKey' was not present! Struct: " + toString());
        } else if (this.status == null) {
            throw new TProtocolException("Required field 'status' was not present! Struct: " + toString());
        }
    }
}
