/*
 * Holds a request record with five fields: two 64-bit numbers (owner, keyGroup), two strings
 * (keyCategory, keyType) and a binary key, following the Apache Thrift struct contract through
 * TBase. Callers fill the fields through chained setters, the full constructor or setFieldValue
 * with a _Fields constant, and read them back through getters or getFieldValue. A primitive long
 * cannot be null, so a shared BitSet records whether each long field was assigned; for the three
 * object fields, being set simply means being non-null. validate enforces the three fields that
 * the static metadata marks REQUIRED, and equals, hashCode and compareTo walk the fields in id
 * order 1 to 5.
 */
package com.xiaomi.ai.thrift.secretkey;

import java.nio.ByteBuffer;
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
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TStruct;

public class UploadKeyRequest implements org.apache.thrift.TBase<UploadKeyRequest, UploadKeyRequest._Fields>,
        java.io.Serializable, Cloneable {
    /**
     * Per-field metadata keyed by _Fields, filled once in the static block and wrapped as
     * unmodifiable so callers cannot change it.
     */
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    /**
     * Bit positions inside __isset_bit_vector: owner uses bit 0 and keyGroup uses bit 1. Only the
     * two primitive fields need a bit.
     */
    private static final int __KEYGROUP_ISSET_ID = 1;
    private static final int __OWNER_ISSET_ID = 0;
    private static final TStruct STRUCT_DESC = new TStruct();
    /**
     * These descriptors pair each field name with its Thrift type code and field id. Type 10 is
     * the I64 code and 11 is the STRING code, which also carries binary, matching the metadata
     * below.
     */
    private static final TField OWNER_FIELD_DESC = new TField("owner", (byte) 10, (short) 1);
    private static final TField KEY_CATEGORY_FIELD_DESC = new TField("keyCategory", (byte) 11, (short) 2);
    private static final TField KEY_GROUP_FIELD_DESC = new TField("keyGroup", (byte) 10, (short) 3);
    private static final TField KEY_TYPE_FIELD_DESC = new TField("keyType", (byte) 11, (short) 4);
    private static final TField KEY_FIELD_DESC = new TField("key", (byte) 11, (short) 5);

    static {
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
        tmpMap.put(_Fields.OWNER, new FieldMetaData("owner", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I64)));
        tmpMap.put(_Fields.KEY_CATEGORY, new FieldMetaData("keyCategory", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.KEY_GROUP, new FieldMetaData("keyGroup", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I64)));
        tmpMap.put(_Fields.KEY_TYPE, new FieldMetaData("keyType", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.STRING)));
        // The extra true flags this string-typed field as binary, which is why key is held as a
        // ByteBuffer rather than a String.
        tmpMap.put(_Fields.KEY, new FieldMetaData("key", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.STRING, true)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registering the map with FieldMetaData lets code that only holds the class look up its
        // field metadata.
        FieldMetaData.addStructMetaDataMap(UploadKeyRequest.class, metaDataMap);
    }

    public long owner;
    public String keyCategory;
    public long keyGroup;
    public String keyType;
    public ByteBuffer key;
    /**
     * Sized for the two primitive fields. A cleared bit means "not assigned" even when the long
     * still holds a value.
     */
    private BitSet __isset_bit_vector = new BitSet(2);

    public UploadKeyRequest() {
    }

    /**
     * Both long fields are marked set here. The object fields are only stored, so passing null for
     * any of them leaves that field unset and makes validate fail later.
     */
    public UploadKeyRequest(long owner, String keyCategory, long keyGroup, String keyType, ByteBuffer key) {
        this();
        this.owner = owner;
        setOwnerIsSet(true);
        this.keyCategory = keyCategory;
        this.keyGroup = keyGroup;
        setKeyGroupIsSet(true);
        this.keyType = keyType;
        this.key = key;
    }

    /**
     * Makes a deep copy. The isset bits are replaced wholesale by the other object's bits, and
     * strings are shared because they are immutable. The key bytes are duplicated by copyBinary,
     * so changing one buffer does not affect the other.
     */
    public UploadKeyRequest(UploadKeyRequest other) {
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
        if (other.isSetKey()) {
            this.key = TBaseHelper.copyBinary(other.key);
        }
    }

    /**
     * Returns every field to its unset state: the longs are zeroed and their bits cleared, and the
     * object fields are nulled.
     */
    public void clear() {
        setOwnerIsSet(false);
        this.owner = 0;
        this.keyCategory = null;
        setKeyGroupIsSet(false);
        this.keyGroup = 0;
        this.keyType = null;
        this.key = null;
    }

    public long getOwner() {
        return this.owner;
    }

    /**
     * Assigning a value also sets the bit, so an owner set to 0 still counts as set.
     */
    public UploadKeyRequest setOwner(long owner) {
        this.owner = owner;
        setOwnerIsSet(true);
        return this;
    }

    /**
     * Clears only the bit. The stored long keeps its last value, and getOwner still returns it.
     */
    public void unsetOwner() {
        __isset_bit_vector.clear(__OWNER_ISSET_ID);
    }

    /**
     * Returns true if field owner is set (has been assigned a value) and false otherwise
     */
    public boolean isSetOwner() {
        return __isset_bit_vector.get(__OWNER_ISSET_ID);
    }

    /**
     * Writes the bit directly; the long value is left untouched either way.
     */
    public void setOwnerIsSet(boolean value) {
        __isset_bit_vector.set(__OWNER_ISSET_ID, value);
    }

    public String getKeyCategory() {
        return this.keyCategory;
    }

    public UploadKeyRequest setKeyCategory(String keyCategory) {
        this.keyCategory = keyCategory;
        return this;
    }

    public void unsetKeyCategory() {
        this.keyCategory = null;
    }

    /**
     * Returns true if field keyCategory is set (has been assigned a value) and false otherwise
     */
    public boolean isSetKeyCategory() {
        return this.keyCategory != null;
    }

    /**
     * Passing true has no effect, because whether this field is set follows from keyCategory being
     * non-null; only false changes state.
     */
    public void setKeyCategoryIsSet(boolean value) {
        if (!value) {
            this.keyCategory = null;
        }
    }

    public long getKeyGroup() {
        return this.keyGroup;
    }

    public UploadKeyRequest setKeyGroup(long keyGroup) {
        this.keyGroup = keyGroup;
        setKeyGroupIsSet(true);
        return this;
    }

    public void unsetKeyGroup() {
        __isset_bit_vector.clear(__KEYGROUP_ISSET_ID);
    }

    /**
     * Returns true if field keyGroup is set (has been assigned a value) and false otherwise
     */
    public boolean isSetKeyGroup() {
        return __isset_bit_vector.get(__KEYGROUP_ISSET_ID);
    }

    public void setKeyGroupIsSet(boolean value) {
        __isset_bit_vector.set(__KEYGROUP_ISSET_ID, value);
    }

    public String getKeyType() {
        return this.keyType;
    }

    public UploadKeyRequest setKeyType(String keyType) {
        this.keyType = keyType;
        return this;
    }

    public void unsetKeyType() {
        this.keyType = null;
    }

    /**
     * Returns true if field keyType is set (has been assigned a value) and false otherwise
     */
    public boolean isSetKeyType() {
        return this.keyType != null;
    }

    public void setKeyTypeIsSet(boolean value) {
        if (!value) {
            this.keyType = null;
        }
    }

    /**
     * rightSize replaces key with a buffer whose backing array holds exactly its remaining bytes,
     * so array() does not expose bytes outside a slice. Calling this getter can therefore replace
     * the stored buffer. It returns null when no key is set.
     */
    public byte[] getKey() {
        setKey(org.apache.thrift.TBaseHelper.rightSize(key));
        return this.key == null ? null : this.key.array();
    }

    /**
     * Returns the stored buffer itself, with its current position and limit, without trimming or
     * copying it.
     */
    public ByteBuffer BufferForKey() {
        return key;
    }

    /**
     * ByteBuffer.wrap shares the given array rather than copying it, so later writes to that array
     * change the stored key.
     */
    public UploadKeyRequest setKey(byte[] key) {
        setKey(ByteBuffer.wrap(key));
        return this;
    }

    public UploadKeyRequest setKey(ByteBuffer key) {
        this.key = key;
        return this;
    }

    public void unsetKey() {
        this.key = null;
    }

    /**
     * Returns true if field key is set (has been assigned a value) and false otherwise
     */
    public boolean isSetKey() {
        return this.key != null;
    }

    public void setKeyIsSet(boolean value) {
        if (!value) {
            this.key = null;
        }
    }

    /**
     * Sets a field chosen by its constant. A null value unsets the field; any other value is cast
     * to the field's Java type. So owner and keyGroup need a Long and key needs a ByteBuffer, and
     * passing a byte[] for key fails the cast.
     */
    public void setFieldValue(_Fields field, Object value) {
        switch (field) {
            case OWNER:
                if (value == null) {
                    unsetOwner();
                } else {
                    setOwner((Long) value);
                }
                break;

            case KEY_CATEGORY:
                if (value == null) {
                    unsetKeyCategory();
                } else {
                    setKeyCategory((String) value);
                }
                break;

            case KEY_GROUP:
                if (value == null) {
                    unsetKeyGroup();
                } else {
                    setKeyGroup((Long) value);
                }
                break;

            case KEY_TYPE:
                if (value == null) {
                    unsetKeyType();
                } else {
                    setKeyType((String) value);
                }
                break;

            case KEY:
                if (value == null) {
                    unsetKey();
                } else {
                    setKey((ByteBuffer) value);
                }
                break;

        }
    }

    /**
     * Long fields come back boxed. KEY goes through getKey, so it yields a byte[] and may replace
     * the stored buffer with a right-sized one.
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

            case KEY:
                return getKey();

        }
        // Reached only when the switch has no case for the constant. A null field throws
        // NullPointerException at the switch before this line.
        throw new IllegalStateException();
    }

    /**
     * Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise
     */
    public boolean isSet(_Fields field) {
        // Unlike getFieldValue, this method rejects null explicitly.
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
            case KEY:
                return isSetKey();
        }
        throw new IllegalStateException();
    }

    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof UploadKeyRequest) {
            return this.equals((UploadKeyRequest) that);
        }
        return false;
    }

    /**
     * A field is compared only when it is present on both sides; present on just one side means
     * unequal. For owner and keyGroup, presence is the constant true, so the isset bits are not
     * consulted: an unset owner and an owner set to 0 compare equal. Key buffers compare by their
     * remaining bytes through ByteBuffer.equals.
     */
    public boolean equals(UploadKeyRequest that) {
        if (that == null) {
            return false;
        }

        boolean this_present_owner = true;
        boolean that_present_owner = true;
        if (this_present_owner || that_present_owner) {
            if (!(this_present_owner && that_present_owner)) {
                return false;
            }
            if (this.owner != that.owner) {
                return false;
            }
        }

        boolean this_present_keyCategory = true && this.isSetKeyCategory();
        boolean that_present_keyCategory = true && that.isSetKeyCategory();
        if (this_present_keyCategory || that_present_keyCategory) {
            if (!(this_present_keyCategory && that_present_keyCategory)) {
                return false;
            }
            if (!this.keyCategory.equals(that.keyCategory)) {
                return false;
            }
        }

        boolean this_present_keyGroup = true;
        boolean that_present_keyGroup = true;
        if (this_present_keyGroup || that_present_keyGroup) {
            if (!(this_present_keyGroup && that_present_keyGroup)) {
                return false;
            }
            if (this.keyGroup != that.keyGroup) {
                return false;
            }
        }

        boolean this_present_keyType = true && this.isSetKeyType();
        boolean that_present_keyType = true && that.isSetKeyType();
        if (this_present_keyType || that_present_keyType) {
            if (!(this_present_keyType && that_present_keyType)) {
                return false;
            }
            if (!this.keyType.equals(that.keyType)) {
                return false;
            }
        }

        boolean this_present_key = true && this.isSetKey();
        boolean that_present_key = true && that.isSetKey();
        if (this_present_key || that_present_key) {
            if (!(this_present_key && that_present_key)) {
                return false;
            }
            if (!this.key.equals(that.key)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Mirrors equals: for each field it appends a presence flag and then, only if present, the
        // value, so objects that are equal under equals get the same hash.
        HashCodeBuilder builder = new HashCodeBuilder();

        boolean present_owner = true;
        builder.append(present_owner);
        if (present_owner)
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

        boolean present_key = true && (isSetKey());
        builder.append(present_key);
        if (present_key)
            builder.append(key);

        return builder.toHashCode();
    }

    /**
     * Orders the two objects field by field in id order. For each field it first compares whether
     * the field is set, with unset before set because Boolean false sorts below true, then
     * compares the values. Example: if this object has owner set and the other does not,
     * Boolean.TRUE.compareTo(false) gives 1 and the method returns at once. Here, unlike in
     * equals, the isset bits of owner and keyGroup count.
     */
    public int compareTo(UploadKeyRequest other) {
        // Objects of a different runtime class, such as a subclass, are ordered by class name
        // instead.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }

        int lastComparison = 0;
        UploadKeyRequest typedOther = other;

        lastComparison = Boolean.valueOf(isSetOwner()).compareTo(typedOther.isSetOwner());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetOwner()) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.owner, typedOther.owner);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetKeyCategory()).compareTo(typedOther.isSetKeyCategory());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetKeyCategory()) {
            lastComparison = this.keyCategory.compareTo(typedOther.keyCategory);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetKeyGroup()).compareTo(typedOther.isSetKeyGroup());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetKeyGroup()) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.keyGroup, typedOther.keyGroup);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetKeyType()).compareTo(typedOther.isSetKeyType());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetKeyType()) {
            lastComparison = this.keyType.compareTo(typedOther.keyType);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetKey()).compareTo(typedOther.isSetKey());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetKey()) {
            // ByteBuffer.compareTo compares the remaining bytes of each buffer lexicographically,
            // as signed bytes.
            lastComparison = this.key.compareTo(typedOther.key);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Returns null for any id outside 1 to 5.
     */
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
        // Prints owner and keyGroup as stored, whether or not their bits are set. The key bytes
        // are rendered by TBaseHelper.toString.
        StringBuilder sb = new StringBuilder("UploadKeyRequest(");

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
        sb.append("keyType:");
        if (this.keyType == null) {
            sb.append("null");
        } else {
            sb.append(this.keyType);
        }
        sb.append(", ");
        sb.append("key:");
        if (this.key == null) {
            sb.append("null");
        } else {
            org.apache.thrift.TBaseHelper.toString(this.key, sb);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Checks only the three fields marked REQUIRED in the metadata. owner and keyGroup are DEFAULT
     * and always pass, since a long cannot be missing. The exception text embeds toString, so it
     * includes the other field values.
     */
    public void validate() throws org.apache.thrift.TException {
        if (this.keyCategory == null) {
            throw new TProtocolException("Required field 'keyCategory' was not present! Struct: "
                    + toString());
        }
        if (this.keyType == null) {
            throw new TProtocolException("Required field 'keyType' was not present! Struct: "
                    + toString());
        }
        if (this.key == null) {
            throw new TProtocolException("Required field 'key' was not present! Struct: "
                    + toString());
        }
    }

    /**
     * Delegates to the copy constructor, so the key bytes are duplicated.
     */
    public UploadKeyRequest deepCopy() {
        return new UploadKeyRequest(this);
    }

    /**
     * The set of fields this struct contains, along with convenience methods for finding and manipulating them.
     */
    public enum _Fields implements org.apache.thrift.TFieldIdEnum {
        /**
         * Each constant pairs the Thrift field id with the name used in byName and in the
         * metadata.
         */
        OWNER((short) 1, "owner"),
        KEY_CATEGORY((short) 2, "keyCategory"),
        KEY_GROUP((short) 3, "keyGroup"),
        KEY_TYPE((short) 4, "keyType"),
        KEY((short) 5, "key");

        /**
         * Name-to-constant index, built once when the enum class initialises and covering every
         * constant.
         */
        private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

        static {
            for (_Fields field : EnumSet.allOf(_Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }

        private final short _thriftId;
        private final String _fieldName;

        _Fields(short thriftId, String fieldName) {
            _thriftId = thriftId;
            _fieldName = fieldName;
        }

        /**
         * Find the _Fields constant that matches fieldId, or null if its not found.
         */
        public static _Fields findByThriftId(int fieldId) {
            // Maps ids to constants with a switch rather than a table; any id without a case
            // returns null.
            switch (fieldId) {
                case 1: // OWNER
                    return OWNER;
                case 2: // KEYCATEGORY
                    return KEY_CATEGORY;
                case 3: // KEYGROUP
                    return KEY_GROUP;
                case 4: // KEYTYPE
                    return KEY_TYPE;
                case 5: // KEY
                    return KEY;
                default:
                    return null;
            }
        }

        /**
         * Find the _Fields constant that matches fieldId, throwing an exception if it is not found.
         */
        public static _Fields findByThriftIdOrThrow(int fieldId) {
            _Fields fields = findByThriftId(fieldId);
            // Turns the null from findByThriftId into an IllegalArgumentException that names the
            // id.
            if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            return fields;
        }

        /**
         * Find the _Fields constant that matches name, or null if its not found.
         */
        public static _Fields findByName(String name) {
            // An unknown name, or null, gives null, because HashMap.get returns null for an absent
            // key.
            return byName.get(name);
        }

        public short getThriftFieldId() {
            return _thriftId;
        }

        public String getFieldName() {
            return _fieldName;
        }
    }
}
