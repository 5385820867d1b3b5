/*
 * An exception that is also a Thrift struct, carrying an int code, a message and the optional
 * strings codeName, codeDescription and serverHost. Presence of code is kept as bit 0 of
 * __isset_bit_vector, since an int cannot be null; each string counts as set exactly when it is
 * non-null. The generic accessors keyed by _Fields route to the typed getters and setters. equals,
 * hashCode, compareTo and toString each walk the fields in Thrift id order, 1 to 5, and the static
 * block registers per-field metadata with Thrift's FieldMetaData.
 */
package com.xiaomi.ai.thrift;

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
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TStruct;

public class AiThriftClientException extends Exception implements TBase<AiThriftClientException, AiThriftClientException._Fields>, Cloneable {
    private static final TStruct STRUCT_DESC = new TStruct();
    /**
     * Thrift wire type 8 is a 32-bit integer and 11 is a string; the short is the field id,
     * matching the ids in _Fields.
     */
    private static final TField CODE_FIELD_DESC = new TField("code", (byte) 8, (short) 1);
    private static final TField MESSAGE_FIELD_DESC = new TField("message", (byte) 11, (short) 2);
    private static final TField CODE_NAME_FIELD_DESC = new TField("codeName", (byte) 11, (short) 3);
    private static final TField CODE_DESCRIPTION_FIELD_DESC = new TField("codeDescription", (byte) 11, (short) 4);
    private static final TField SERVER_HOST_FIELD_DESC = new TField("serverHost", (byte) 11, (short) 5);
    /**
     * Public fields can be assigned directly, but assigning code that way leaves its isset bit
     * unchanged; setCode updates both.
     */
    public int code;
    public String message;
    public String codeName;
    public String codeDescription;
    public String serverHost;
    /**
     * Per-field metadata keyed by _Fields, built once in the static block and unmodifiable
     * afterward.
     */
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    private static final int __CODE_ISSET_ID = 0;
    /**
     * One bit is enough, since code is the only primitive field that needs a presence flag.
     */
    private BitSet __isset_bit_vector = new BitSet(1);

    public AiThriftClientException() {
    }

    /**
     * Marks code as set; message is stored as given, and a null message later makes validate
     * throw.
     */
    public AiThriftClientException(int code, String message) {
        this();
        this.code = code;
        this.setCodeIsSet(true);
        this.message = message;
    }

    /**
     * Copies the presence bits by clearing then OR-ing the other's bits, so code keeps its set or
     * unset state. Each string is taken only when non-null, which leaves a null field null either
     * way.
     */
    public AiThriftClientException(AiThriftClientException other) {
        this.__isset_bit_vector.clear();
        this.__isset_bit_vector.or(other.__isset_bit_vector);
        this.code = other.code;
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

    @Override
    public AiThriftClientException deepCopy() {
        return new AiThriftClientException(this);
    }

    /**
     * Returns the object to the no-arg constructor's state: code 0 and unset, and all strings
     * null.
     */
    @Override
    public void clear() {
        this.setCodeIsSet(false);
        this.code = 0;
        this.message = null;
        this.codeName = null;
        this.codeDescription = null;
        this.serverHost = null;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Also marks code as set and returns this, so setters can be chained.
     */
    public AiThriftClientException setCode(int code) {
        this.code = code;
        this.setCodeIsSet(true);
        return this;
    }

    /**
     * Clears only the presence bit; the stored value stays, so getCode still returns it.
     */
    public void unsetCode() {
        this.__isset_bit_vector.clear(0);
    }

    public boolean isSetCode() {
        return this.__isset_bit_vector.get(0);
    }

    /**
     * Sets or clears bit 0, the only bit this object tracks.
     */
    public void setCodeIsSet(boolean value) {
        this.__isset_bit_vector.set(0, value);
    }

    /**
     * Overrides Throwable.getMessage to return this struct's own message field, so the text given
     * to this class's constructor is what getMessage callers see.
     */
    @Override
    public String getMessage() {
        return this.message;
    }

    public AiThriftClientException setMessage(String message) {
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
     * A string's presence is simply non-null, so passing true changes nothing and only false
     * clears the field. The other string fields follow the same rule.
     */
    public void setMessageIsSet(boolean value) {
        if (!value) {
            this.message = null;
        }

    }

    public String getCodeName() {
        return this.codeName;
    }

    public AiThriftClientException setCodeName(String codeName) {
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

    public AiThriftClientException setCodeDescription(String codeDescription) {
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

    public AiThriftClientException setServerHost(String serverHost) {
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
     * A null value unsets the field. Otherwise CODE expects an Integer, which is unboxed into
     * code, and the string fields expect a String, so any other type fails with
     * ClassCastException. A null field fails at the switch itself with NullPointerException.
     */
    @Override
    public void setFieldValue(_Fields field, Object value) {
        switch (field) {
            case CODE:
                if (value == null) {
                    this.unsetCode();
                } else {
                    this.setCode((Integer) value);
                }
                break;
            case MESSAGE:
                if (value == null) {
                    this.unsetMessage();
                } else {
                    this.setMessage((String) value);
                }
                break;
            case CODE_NAME:
                if (value == null) {
                    this.unsetCodeName();
                } else {
                    this.setCodeName((String) value);
                }
                break;
            case CODE_DESCRIPTION:
                if (value == null) {
                    this.unsetCodeDescription();
                } else {
                    this.setCodeDescription((String) value);
                }
                break;
            case SERVER_HOST:
                if (value == null) {
                    this.unsetServerHost();
                } else {
                    this.setServerHost((String) value);
                }
        }

    }

    /**
     * Code is boxed and returned even when its bit is clear, so an unset code reads as its stored
     * value (0 after the no-arg constructor) rather than null. Unset strings read as null.
     */
    @Override
    public Object getFieldValue(_Fields field) {
        Object value;
        switch (field) {
            case CODE:
                value = this.getCode();
                break;
            case MESSAGE:
                value = this.getMessage();
                break;
            case CODE_NAME:
                value = this.getCodeName();
                break;
            case CODE_DESCRIPTION:
                value = this.getCodeDescription();
                break;
            case SERVER_HOST:
                value = this.getServerHost();
                break;
            default:
                throw new IllegalStateException();
        }

        return value;
    }

    /**
     * Unlike getFieldValue, a null field is rejected here with IllegalArgumentException.
     */
    @Override
    public boolean isSet(_Fields field) {
        if (field == null) {
            throw new IllegalArgumentException();
        } else {
            boolean present;
            switch (field) {
                case CODE:
                    present = this.isSetCode();
                    break;
                case MESSAGE:
                    present = this.isSetMessage();
                    break;
                case CODE_NAME:
                    present = this.isSetCodeName();
                    break;
                case CODE_DESCRIPTION:
                    present = this.isSetCodeDescription();
                    break;
                case SERVER_HOST:
                    present = this.isSetServerHost();
                    break;
                default:
                    throw new IllegalStateException();
            }

            return present;
        }
    }

    /**
     * Only another AiThriftClientException can be equal; anything else, null included, gives
     * false.
     */
    @Override
    public boolean equals(Object that) {
        return that == null ? false : (that instanceof AiThriftClientException ? this.equals((AiThriftClientException) that) : false);
    }

    /**
     * Built with commons-lang HashCodeBuilder, appending in id order the same fields equals
     * compares, so objects that are equal hash alike.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        // code is always present
        builder.append(true);
        builder.append(this.code);
        // Each string adds its presence flag before its value, so set and unset fields contribute
        // differently.
        boolean present_message = this.isSetMessage();
        builder.append(present_message);
        if (present_message) {
            builder.append(this.message);
        }

        boolean present_codeName = this.isSetCodeName();
        builder.append(present_codeName);
        if (present_codeName) {
            builder.append(this.codeName);
        }

        boolean present_codeDescription = this.isSetCodeDescription();
        builder.append(present_codeDescription);
        if (present_codeDescription) {
            builder.append(this.codeDescription);
        }

        boolean present_serverHost = this.isSetServerHost();
        builder.append(present_serverHost);
        if (present_serverHost) {
            builder.append(this.serverHost);
        }
        return builder.toHashCode();
    }

    /**
     * Fields are compared in id order and the first difference returns false. For each string,
     * both null counts as equal, exactly one null as unequal, and otherwise String.equals decides;
     * so message "a" against null gives false.
     */
    public boolean equals(AiThriftClientException that) {
        if (that == null) {
            return false;
        } else {
            // Both presence flags are fixed to true, so code is always compared by value, whatever
            // its isset bit says.
            boolean this_present_code = true;
            boolean that_present_code = true;
            if (this_present_code || that_present_code) {
                if (!this_present_code || !that_present_code) {
                    return false;
                }

                if (this.code != that.code) {
                    return false;
                }
            }

            boolean this_present_message = this.isSetMessage();
            boolean that_present_message = that.isSetMessage();
            if (this_present_message || that_present_message) {
                if (!this_present_message || !that_present_message) {
                    return false;
                }

                // Both messages are non-null here, since a one-sided presence has already returned
                // false.
                if (!this.message.equals(that.message)) {
                    return false;
                }
            }

            boolean this_present_codeName = this.isSetCodeName();
            boolean that_present_codeName = that.isSetCodeName();
            if (this_present_codeName || that_present_codeName) {
                if (!this_present_codeName || !that_present_codeName) {
                    return false;
                }

                if (!this.codeName.equals(that.codeName)) {
                    return false;
                }
            }

            boolean this_present_codeDescription = this.isSetCodeDescription();
            boolean that_present_codeDescription = that.isSetCodeDescription();
            if (this_present_codeDescription || that_present_codeDescription) {
                if (!this_present_codeDescription || !that_present_codeDescription) {
                    return false;
                }

                if (!this.codeDescription.equals(that.codeDescription)) {
                    return false;
                }
            }

            boolean this_present_serverHost = this.isSetServerHost();
            boolean that_present_serverHost = that.isSetServerHost();
            if (this_present_serverHost || that_present_serverHost) {
                if (!this_present_serverHost || !that_present_serverHost) {
                    return false;
                }

                if (!this.serverHost.equals(that.serverHost)) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Orders by class name when the classes differ. Otherwise it goes field by field in id order:
     * presence first, where Boolean ordering puts unset before set, then the value, returning the
     * first nonzero result. For example, if this message is null and the other's is "x", false
     * compared to true gives -1. A null other throws NullPointerException at getClass.
     */
    @Override
    public int compareTo(AiThriftClientException other) {
        if (!this.getClass().equals(other.getClass())) {
            return this.getClass().getName().compareTo(other.getClass().getName());
        } else {
            int lastComparison = Boolean.valueOf(this.isSetCode()).compareTo(other.isSetCode());
            if (lastComparison != 0) {
                return lastComparison;
            } else {
                if (this.isSetCode()) {
                    lastComparison = TBaseHelper.compareTo(this.code, other.code);
                    if (lastComparison != 0) {
                        return lastComparison;
                    }
                }

                lastComparison = Boolean.valueOf(this.isSetMessage()).compareTo(other.isSetMessage());
                if (lastComparison != 0) {
                    return lastComparison;
                } else {
                    if (this.isSetMessage()) {
                        // Reached only when both messages are set, since differing presence has
                        // already returned, so other.message is non-null here.
                        lastComparison = this.message.compareTo(other.message);
                        if (lastComparison != 0) {
                            return lastComparison;
                        }
                    }

                    lastComparison = Boolean.valueOf(this.isSetCodeName()).compareTo(other.isSetCodeName());
                    if (lastComparison != 0) {
                        return lastComparison;
                    } else {
                        if (this.isSetCodeName()) {
                            lastComparison = this.codeName.compareTo(other.codeName);
                            if (lastComparison != 0) {
                                return lastComparison;
                            }
                        }

                        lastComparison = Boolean.valueOf(this.isSetCodeDescription()).compareTo(other.isSetCodeDescription());
                        if (lastComparison != 0) {
                            return lastComparison;
                        } else {
                            if (this.isSetCodeDescription()) {
                                lastComparison = this.codeDescription.compareTo(other.codeDescription);
                                if (lastComparison != 0) {
                                    return lastComparison;
                                }
                            }

                            lastComparison = Boolean.valueOf(this.isSetServerHost()).compareTo(other.isSetServerHost());
                            if (lastComparison != 0) {
                                return lastComparison;
                            } else {
                                if (this.isSetServerHost()) {
                                    lastComparison = this.serverHost.compareTo(other.serverHost);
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
    }

    /**
     * Unknown ids give null rather than an exception.
     */
    @Override
    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        throw null;
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        this.validate();
        throw null;
    }

    /**
     * Code and message are always printed (message as "null" when absent), and the other strings
     * only when set. For example, new AiThriftClientException(5, "x") prints
     * AiThriftClientException(code:5, message:x).
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("AiThriftClientException(");
        boolean first = true;
        sb.append("code:");
        sb.append(this.code);
        first = false;
        // first was just set to false, so the separator after code is always written.
        if (!first) {
            sb.append(", ");
        }

        sb.append("message:");
        if (this.message == null) {
            sb.append("null");
        } else {
            sb.append(this.message);
        }

        first = false;
        if (this.isSetCodeName()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("codeName:");
            if (this.codeName == null) {
                sb.append("null");
            } else {
                sb.append(this.codeName);
            }

            first = false;
        }

        if (this.isSetCodeDescription()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("codeDescription:");
            if (this.codeDescription == null) {
                sb.append("null");
            } else {
                sb.append(this.codeDescription);
            }

            first = false;
        }

        if (this.isSetServerHost()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("serverHost:");
            if (this.serverHost == null) {
                sb.append("null");
            } else {
                sb.append(this.serverHost);
            }

            first = false;
        }

        sb.append(")");
        return sb.toString();
    }

    /**
     * Only message is checked; code is an int and so has a value, and the other fields are
     * optional.
     */
    public void validate() throws TException {
        if (this.message == null) {
            throw new TProtocolException("Required field 'message' was not present! Struct: " + this.toString());
        }
    }

    static {
        // Requirement byte 3 is Thrift's default requirement and 2 is optional, so codeName,
        // codeDescription and serverHost are the optional ones. The map is made unmodifiable and
        // registered under this class, so Thrift utilities can look it up.
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap<>(_Fields.class);
        tmpMap.put(_Fields.CODE, new FieldMetaData("code", (byte) 3, new FieldValueMetaData((byte) 8)));
        tmpMap.put(_Fields.MESSAGE, new FieldMetaData("message", (byte) 3, new FieldValueMetaData((byte) 11)));
        tmpMap.put(_Fields.CODE_NAME, new FieldMetaData("codeName", (byte) 2, new FieldValueMetaData((byte) 11)));
        tmpMap.put(_Fields.CODE_DESCRIPTION, new FieldMetaData("codeDescription", (byte) 2, new FieldValueMetaData((byte) 11)));
        tmpMap.put(_Fields.SERVER_HOST, new FieldMetaData("serverHost", (byte) 2, new FieldValueMetaData((byte) 11)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(AiThriftClientException.class, metaDataMap);
    }

    /**
     * Identifies each field by Thrift id and by name, for the generic accessors and the metadata.
     */
    public enum _Fields implements TFieldIdEnum {
        CODE((short) 1, "code"),
        MESSAGE((short) 2, "message"),
        CODE_NAME((short) 3, "codeName"),
        CODE_DESCRIPTION((short) 4, "codeDescription"),
        SERVER_HOST((short) 5, "serverHost");

        /**
         * Filled by the enum's static block, which runs after all five constants exist.
         */
        private static final Map<String, _Fields> byName = new HashMap<>();
        private final short _thriftId;
        private final String _fieldName;

        /**
         * Ids outside 1 to 5 give null.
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
         * Same lookup, but an unknown id such as 6 throws IllegalArgumentException with "Field 6
         * doesn't exist!".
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
         * Matches the exact Thrift field name, for example "codeName" rather than "CODE_NAME";
         * unknown names give null.
         */
        public static _Fields findByName(String name) {
            return byName.get(name);
        }

        private _Fields(short thriftId, String fieldName) {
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
            // Keys are the field names passed to the constructors, so each constant is found by
            // its wire name.
            Iterator iterator = EnumSet.allOf(_Fields.class).iterator();

            while (iterator.hasNext()) {
                _Fields field = (_Fields) iterator.next();
                byName.put(field.getFieldName(), field);
            }

        }
    }
}
