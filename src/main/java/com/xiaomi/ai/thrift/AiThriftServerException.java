/*
 * Defines an exception that is also a Thrift struct, carrying an integer code, a message and three
 * optional strings: code name, code description and server host. Each string counts as present
 * exactly when it is non-null. The primitive code cannot be null, so its presence is tracked in
 * bit 0 of a BitSet instead. The nested _Fields enum maps Thrift field ids and names to fields,
 * and the generic getFieldValue, setFieldValue and isSet methods dispatch through it to the typed
 * accessors. equals, hashCode, compareTo and toString all check whether a field is present before
 * they use its value.
 */
package com.xiaomi.ai.thrift;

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

public class AiThriftServerException extends Exception implements TBase<AiThriftServerException, AiThriftServerException._Fields>, Cloneable {

    /**
     * Unmodifiable EnumMap from each field to its Thrift metadata, filled once in the static block
     * below and also registered globally under this class.
     */
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    private static final TField CODE_DESCRIPTION_FIELD_DESC;
    private static final TField CODE_FIELD_DESC;
    private static final TField CODE_NAME_FIELD_DESC;
    /**
     * Index of the code's presence flag in __isset_bit_vector; it is the only bit this class uses.
     */
    private static final int __CODE_ISSET_ID = 0;
    private static final TField MESSAGE_FIELD_DESC;
    private static final TStruct STRUCT_DESC;
    private static final TField SERVER_HOST_FIELD_DESC;
    /**
     * Presence flags for primitive fields, which cannot signal absence with null; only bit 0 (the
     * code) is read or written.
     */
    private BitSet __isset_bit_vector;
    public String codeDescription;
    public int code;
    public String codeName;
    /**
     * getMessage below overrides Throwable.getMessage and returns this field, so callers see this
     * value rather than Throwable's own detail message, which the constructors never set.
     */
    public String message;
    public String serverHost;

    /**
     * Each constant pairs a Thrift field id (1 to 5) with the field name used on the wire and in
     * lookups by name.
     */
    public enum _Fields implements TFieldIdEnum {
        CODE((short) 1, "code"),
        MESSAGE((short) 2, "message"),
        CODE_NAME((short) 3, "codeName"),
        CODE_DESCRIPTION((short) 4, "codeDescription"),
        SERVER_HOST((short) 5, "serverHost");

        private static final Map<String, _Fields> byName;
        private final String _fieldName;
        private final short _thriftId;

        static {
            // Filled once when the enum class loads, before findByName can be called; lookups are
            // exact and case-sensitive HashMap lookups.
            byName = new HashMap();
            for (_Fields field : EnumSet.allOf(_Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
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

        /**
         * Returns null for any id outside 1 to 5, for example 6 or 0, so a caller can skip fields
         * it does not know.
         */
        public static _Fields findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return CODE;
                case 2:
                    return MESSAGE;
                case 3:
                    return CODE_NAME;
                case 4:
                    return CODE_DESCRIPTION;
                case 5:
                    return SERVER_HOST;
                default:
                    return null;
            }
        }

        /**
         * Wraps findByThriftId for callers that treat an unknown id as an error; id 6 produces
         * "Field 6 doesn't exist!".
         */
        public static _Fields findByThriftIdOrThrow(int fieldId) {
            _Fields fields = findByThriftId(fieldId);
            if (fields != null) {
                return fields;
            }
            throw new IllegalArgumentException(new StringBuilder("Field ").append(fieldId).append(" doesn't exist!").toString());
        }

        /**
         * Returns null for a name that no constant uses, such as "Code" with a capital letter.
         */
        public static _Fields findByName(String name) {
            return byName.get(name);
        }
    }

    static {
        STRUCT_DESC = new TStruct();
        // The byte type codes 8 and 11 are Thrift's TType.I32 and TType.STRING, which match the
        // value types in the metadata built below.
        CODE_FIELD_DESC = new TField("code", (byte) 8, (short) 1);
        MESSAGE_FIELD_DESC = new TField("message", (byte) 11, (short) 2);
        CODE_NAME_FIELD_DESC = new TField("codeName", (byte) 11, (short) 3);
        CODE_DESCRIPTION_FIELD_DESC = new TField("codeDescription", (byte) 11, (short) 4);
        SERVER_HOST_FIELD_DESC = new TField("serverHost", (byte) 11, (short) 5);
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap(_Fields.class);
        // code and message are marked DEFAULT, while the three descriptive strings are OPTIONAL.
        tmpMap.put(_Fields.CODE, new FieldMetaData("code", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.I32)));
        tmpMap.put(_Fields.MESSAGE, new FieldMetaData("message", TFieldRequirementType.DEFAULT, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.CODE_NAME, new FieldMetaData("codeName", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.CODE_DESCRIPTION, new FieldMetaData("codeDescription", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.SERVER_HOST, new FieldMetaData("serverHost", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers the map under this class so Thrift's metadata lookups can find the fields of
        // this struct.
        FieldMetaData.addStructMetaDataMap(AiThriftServerException.class, metaDataMap);
    }

    public AiThriftServerException() {
        // A new object starts with code 0 and its presence bit clear, and every string starts null
        // and therefore absent.
        this.__isset_bit_vector = new BitSet(1);
    }

    public AiThriftServerException(int code, String message) {
        this();
        this.code = code;
        // Marks the code as present, so isSetCode is true even when the code passed in is 0.
        setCodeIsSet(true);
        this.message = message;
    }

    public AiThriftServerException(AiThriftServerException other) {
        this.__isset_bit_vector = new BitSet(1);
        this.__isset_bit_vector.clear();
        // Clearing the bits and then OR-ing in the other object's bits copies the presence flag
        // exactly. The code is then copied whether or not it is flagged.
        this.__isset_bit_vector.or(other.__isset_bit_vector);
        this.code = other.code;
        // The string guards only skip nulls, which are already the default. Strings are immutable,
        // so sharing the references still gives an independent copy.
        if (other.isSetMessage()) {
            this.message = other.message;
        }
        if (other.isSetCodeName()) {
            this.codeName = other.codeName;
        }
        if (other.isSetCodeDescription()) {
            this.codeDescription = other.codeDescription;
        }
        if (other.isSetServerHost()) {
            this.serverHost = other.serverHost;
        }
    }

    public AiThriftServerException deepCopy() {
        return new AiThriftServerException(this);
    }

    /**
     * Puts the object back to the state of a fresh no-argument instance: code 0 with its presence
     * bit clear, and every string null.
     */
    public void clear() {
        setCodeIsSet(false);
        this.code = 0;
        this.message = null;
        this.codeName = null;
        this.codeDescription = null;
        this.serverHost = null;
    }

    public int getCode() {
        return this.code;
    }

    public AiThriftServerException setCode(int code) {
        this.code = code;
        setCodeIsSet(true);
        return this;
    }

    /**
     * Clears only the presence bit; the stored code keeps its value and getCode still returns it.
     */
    public void unsetCode() {
        this.__isset_bit_vector.clear(0);
    }

    public boolean isSetCode() {
        return this.__isset_bit_vector.get(0);
    }

    public void setCodeIsSet(boolean value) {
        this.__isset_bit_vector.set(0, value);
    }

    public String getMessage() {
        return this.message;
    }

    public AiThriftServerException setMessage(String message) {
        this.message = message;
        return this;
    }

    public void unsetMessage() {
        this.message = null;
    }

    public boolean isSetMessage() {
        return this.message != null;
    }

    /**
     * For string fields, presence is the same as being non-null. Passing false therefore nulls the
     * field, and passing true does nothing, because a null string cannot become present without a
     * value.
     */
    public void setMessageIsSet(boolean value) {
        if (!value) {
            this.message = null;
        }
    }

    public String getCodeName() {
        return this.codeName;
    }

    public AiThriftServerException setCodeName(String codeName) {
        this.codeName = codeName;
        return this;
    }

    public void unsetCodeName() {
        this.codeName = null;
    }

    public boolean isSetCodeName() {
        return this.codeName != null;
    }

    public void setCodeNameIsSet(boolean value) {
        if (!value) {
            this.codeName = null;
        }
    }

    public String getCodeDescription() {
        return this.codeDescription;
    }

    public AiThriftServerException setCodeDescription(String codeDescription) {
        this.codeDescription = codeDescription;
        return this;
    }

    public void unsetCodeDescription() {
        this.codeDescription = null;
    }

    public boolean isSetCodeDescription() {
        return this.codeDescription != null;
    }

    public void setCodeDescriptionIsSet(boolean value) {
        if (!value) {
            this.codeDescription = null;
        }
    }

    public String getServerHost() {
        return this.serverHost;
    }

    public AiThriftServerException setServerHost(String serverHost) {
        this.serverHost = serverHost;
        return this;
    }

    public void unsetServerHost() {
        this.serverHost = null;
    }

    public boolean isSetServerHost() {
        return this.serverHost != null;
    }

    public void setServerHostIsSet(boolean value) {
        if (!value) {
            this.serverHost = null;
        }
    }

    /**
     * The code is boxed to an Integer. A null field makes the switch throw NullPointerException
     * before the default branch is reached.
     */
    public Object getFieldValue(_Fields field) {
        switch (field) {
            case CODE:
                return new Integer(getCode());
            case MESSAGE:
                return getMessage();
            case CODE_NAME:
                return getCodeName();
            case CODE_DESCRIPTION:
                return getCodeDescription();
            case SERVER_HOST:
                return getServerHost();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * A null value unsets the field, and any other value is cast to the field's Java type. A
     * String passed for CODE therefore throws ClassCastException, and an Integer passed for a
     * string field does too.
     */
    public void setFieldValue(_Fields field, Object value) {
        switch (field) {
            case CODE:
                if (value == null) {
                    unsetCode();
                    return;
                } else {
                    // Unboxes the Integer and goes through setCode, so the presence bit is set as
                    // well.
                    setCode((Integer) value);
                    return;
                }
            case MESSAGE:
                if (value == null) {
                    unsetMessage();
                    return;
                } else {
                    setMessage((String) value);
                    return;
                }
            case CODE_NAME:
                if (value == null) {
                    unsetCodeName();
                    return;
                } else {
                    setCodeName((String) value);
                    return;
                }
            case CODE_DESCRIPTION:
                if (value == null) {
                    unsetCodeDescription();
                    return;
                } else {
                    setCodeDescription((String) value);
                    return;
                }
            case SERVER_HOST:
                if (value == null) {
                    unsetServerHost();
                    return;
                } else {
                    setServerHost((String) value);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Rejects a null field with IllegalArgumentException, unlike getFieldValue, which fails with a
     * NullPointerException from its switch.
     */
    public boolean isSet(_Fields field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case CODE:
                return isSetCode();
            case MESSAGE:
                return isSetMessage();
            case CODE_NAME:
                return isSetCodeName();
            case CODE_DESCRIPTION:
                return isSetCodeDescription();
            case SERVER_HOST:
                return isSetServerHost();
            default:
                throw new IllegalStateException();
        }
    }

    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof AiThriftServerException) {
            // Only instances of this class reach the typed overload; any other object, including
            // another Exception, is unequal.
            return equals((AiThriftServerException) that);
        }
        return false;
    }

    public boolean equals(AiThriftServerException that) {
        if (that == null) {
            return false;
        }
        // The code values are compared directly and the presence bit is not consulted, so an unset
        // code counts as equal to an explicit 0.
        if (this.code != that.code) {
            return false;
        }
        // Two strings match if both are absent, or if both are present and equal. If exactly one
        // side is present, the objects are unequal.
        if (isSetMessage() || that.isSetMessage()) {
            if (!isSetMessage() || !that.isSetMessage() || !this.message.equals(that.message)) {
                return false;
            }
        }
        if (isSetCodeName() || that.isSetCodeName()) {
            if (!isSetCodeName() || !that.isSetCodeName() || !this.codeName.equals(that.codeName)) {
                return false;
            }
        }
        if (isSetCodeDescription() || that.isSetCodeDescription()) {
            if (!isSetCodeDescription() || !that.isSetCodeDescription() || !this.codeDescription.equals(that.codeDescription)) {
                return false;
            }
        }
        if (isSetServerHost() || that.isSetServerHost()) {
            if (!isSetServerHost() || !that.isSetServerHost() || !this.serverHost.equals(that.serverHost)) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        // code is always present
        builder.append(true);
        builder.append(this.code);
        boolean present_message = isSetMessage();
        // The presence flag is appended before the value, so an absent string adds only false and
        // two objects that equals treats as equal hash the same.
        builder.append(present_message);
        if (present_message) {
            builder.append(this.message);
        }
        boolean present_codeName = isSetCodeName();
        builder.append(present_codeName);
        if (present_codeName) {
            builder.append(this.codeName);
        }
        boolean present_codeDescription = isSetCodeDescription();
        builder.append(present_codeDescription);
        if (present_codeDescription) {
            builder.append(this.codeDescription);
        }
        boolean present_serverHost = isSetServerHost();
        builder.append(present_serverHost);
        if (present_serverHost) {
            builder.append(this.serverHost);
        }
        return builder.toHashCode();
    }

    /**
     * Fields are compared in id order, and each field compares its presence before its value.
     * Because false sorts before true, an object lacking a field orders before one that has it.
     * Codes 3 and 5, both set, give a negative result at the first field without looking at the
     * strings.
     */
    public int compareTo(AiThriftServerException other) {
        if (getClass().equals(other.getClass())) {
            int lastComparison = Boolean.valueOf(isSetCode()).compareTo(Boolean.valueOf(other.isSetCode()));
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetCode()) {
                lastComparison = TBaseHelper.compareTo(this.code, other.code);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = Boolean.valueOf(isSetMessage()).compareTo(Boolean.valueOf(other.isSetMessage()));
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetMessage()) {
                // String.compareTo orders by UTF-16 code units, so "Zeta" sorts before "alpha".
                lastComparison = this.message.compareTo(other.message);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = Boolean.valueOf(isSetCodeName()).compareTo(Boolean.valueOf(other.isSetCodeName()));
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetCodeName()) {
                lastComparison = this.codeName.compareTo(other.codeName);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = Boolean.valueOf(isSetCodeDescription()).compareTo(Boolean.valueOf(other.isSetCodeDescription()));
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetCodeDescription()) {
                lastComparison = this.codeDescription.compareTo(other.codeDescription);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = Boolean.valueOf(isSetServerHost()).compareTo(Boolean.valueOf(other.isSetServerHost()));
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetServerHost()) {
                lastComparison = this.serverHost.compareTo(other.serverHost);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            return 0;
        }
        // When the runtime classes differ, for example a subclass compared with this class, the
        // result orders the two by their class names.
        return getClass().getName().compareTo(other.getClass().getName());
    }

    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    /**
     * The code and the message are always printed, with a null message shown as "null". The
     * optional strings appear only when present. Code 5, message "x" and server host "h" give
     * "AiThriftServerException(code:5, message:x, serverHost:h)".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("AiThriftServerException(");
        sb.append("code:");
        sb.append(this.code);
        sb.append(", ");
        sb.append("message:");
        if (this.message == null) {
            sb.append("null");
        } else {
            sb.append(this.message);
        }
        if (isSetCodeName()) {
            sb.append(", ");
            sb.append("codeName:");
            if (this.codeName == null) {
                sb.append("null");
            } else {
                sb.append(this.codeName);
            }
        }
        if (isSetCodeDescription()) {
            sb.append(", ");
            sb.append("codeDescription:");
            if (this.codeDescription == null) {
                sb.append("null");
            } else {
                sb.append(this.codeDescription);
            }
        }
        if (isSetServerHost()) {
            sb.append(", ");
            sb.append("serverHost:");
            if (this.serverHost == null) {
                sb.append("null");
            } else {
                sb.append(this.serverHost);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Fails only when the message is null; the error text embeds toString so the offending values
     * appear in the exception.
     */
    public void validate() throws TException {
        if (this.message == null) {
            throw new TProtocolException(new StringBuilder("Required field 'message' was not present! Struct: ").append(toString()).toString());
        }
    }

    public void read(TProtocol protocol) throws TException {
        throw null;
    }

    public void write(TProtocol protocol) throws TException {
        validate();
        throw null;
    }
}
