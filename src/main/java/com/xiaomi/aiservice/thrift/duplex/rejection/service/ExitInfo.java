/*
 * Holds four boolean flags as a Thrift struct, with a bit vector recording which flags have been
 * assigned. Typed setters write a value and set its bit, while unset methods clear only the bit.
 * The generic accessors setFieldValue, getFieldValue and isSet take a _Fields constant and
 * dispatch to those typed methods. equals, hashCode, compareTo and toString each read the bit
 * vector to decide whether an optional flag counts. exitContinuousDialog is always counted by
 * equals, hashCode and toString, but compareTo goes by its bit. The static block builds the field
 * metadata map once, when the class loads.
 */
package com.xiaomi.aiservice.thrift.duplex.rejection.service;

import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class ExitInfo implements org.apache.thrift.TBase<ExitInfo, ExitInfo._Fields>, java.io.Serializable, Cloneable {

    private static final org.apache.thrift.protocol.TStruct STRUCT_DESC = new org.apache.thrift.protocol.TStruct();
    /**
     * Each descriptor pairs a wire name with the BOOL type and a field id; ids 1 to 4 must match
     * the ids in _Fields and in findByThriftId.
     */
    private static final org.apache.thrift.protocol.TField EXIT_CONTINUOUS_DIALOG_FIELD_DESC = new org.apache.thrift.protocol.TField("exitContinuousDialog", org.apache.thrift.protocol.TType.BOOL, (short) 1);
    private static final org.apache.thrift.protocol.TField REMOVE_SPEAK_FIELD_DESC = new org.apache.thrift.protocol.TField("removeSpeak", org.apache.thrift.protocol.TType.BOOL, (short) 2);
    private static final org.apache.thrift.protocol.TField REMOVE_TOAST_FIELD_DESC = new org.apache.thrift.protocol.TField("removeToast", org.apache.thrift.protocol.TType.BOOL, (short) 3);
    private static final org.apache.thrift.protocol.TField RESET_DISPLAY_PROPERTY_DURATION_FIELD_DESC = new org.apache.thrift.protocol.TField("resetDisplayPropertyDuration", org.apache.thrift.protocol.TType.BOOL, (short) 4);

    /**
     * equals, hashCode and toString always use this value, whether or not its isset bit is on; the
     * three optional flags below count only when their bits are set.
     */
    public boolean exitContinuousDialog; // required
    /**
     * A primitive boolean cannot tell an assigned false from a value never assigned, so presence
     * is tracked separately in __isset_bit_vector.
     */
    public boolean removeSpeak; // optional
    public boolean removeToast; // optional
    public boolean resetDisplayPropertyDuration; // optional

    /**
     * The set of fields this struct contains, along with convenience methods for finding and manipulating them.
     */
    public enum _Fields implements org.apache.thrift.TFieldIdEnum {
        /**
         * The id and name given here are what findByThriftId and findByName resolve, so they must
         * stay in step with the field descriptors above.
         */
        EXIT_CONTINUOUS_DIALOG((short) 1, "exitContinuousDialog"),
        REMOVE_SPEAK((short) 2, "removeSpeak"),
        REMOVE_TOAST((short) 3, "removeToast"),
        RESET_DISPLAY_PROPERTY_DURATION((short) 4, "resetDisplayPropertyDuration");

        /**
         * Filled once from every constant in the static block below; a lookup of an unknown name
         * gets null from the map.
         */
        private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();
        private final short _thriftId;
        private final String _fieldName;

        static {
            for (_Fields field : EnumSet.allOf(_Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }

        /**
         * Find the _Fields constant that matches fieldId, or null if its not found.
         */
        public static _Fields findByThriftId(int fieldId) {
            // For example, 3 resolves to REMOVE_TOAST, while 0 or 5 falls to the default and
            // yields null, so callers can skip ids they do not know.
            switch (fieldId) {
                case 1: // EXIT_CONTINUOUS_DIALOG
                    return EXIT_CONTINUOUS_DIALOG;
                case 2: // REMOVE_SPEAK
                    return REMOVE_SPEAK;
                case 3: // REMOVE_TOAST
                    return REMOVE_TOAST;
                case 4: // RESET_DISPLAY_PROPERTY_DURATION
                    return RESET_DISPLAY_PROPERTY_DURATION;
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
            // Turns the null from findByThriftId into an exception; for example, id 7 gives the
            // message "Field 7 doesn't exist!".
            if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            return fields;
        }

        /**
         * Find the _Fields constant that matches name, or null if its not found.
         */
        public static _Fields findByName(String name) {
            return byName.get(name);
        }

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
    private static final int __EXITCONTINUOUSDIALOG_ISSET_ID = 0;
    /**
     * Each flag owns one bit index from 0 to 3 in __isset_bit_vector; the set, unset and isSet
     * methods for a flag all use the same index.
     */
    private static final int __REMOVESPEAK_ISSET_ID = 1;
    private static final int __REMOVETOAST_ISSET_ID = 2;
    private static final int __RESETDISPLAYPROPERTYDURATION_ISSET_ID = 3;
    /**
     * Bit i on means the flag with isset id i has been assigned; the vector starts with every bit
     * clear, so a fresh object has no flag set.
     */
    private BitSet __isset_bit_vector = new BitSet(4);

    public static final Map<_Fields, org.apache.thrift.meta_data.FieldMetaData> metaDataMap;

    static {
        // An EnumMap keyed by _Fields marks exitContinuousDialog as DEFAULT and the other three as
        // OPTIONAL. It is then wrapped unmodifiable and registered under ExitInfo.class with
        // Thrift's global metadata registry.
        Map<_Fields, org.apache.thrift.meta_data.FieldMetaData> tmpMap = new EnumMap<_Fields, org.apache.thrift.meta_data.FieldMetaData>(_Fields.class);
        tmpMap.put(_Fields.EXIT_CONTINUOUS_DIALOG, new org.apache.thrift.meta_data.FieldMetaData("exitContinuousDialog", org.apache.thrift.TFieldRequirementType.DEFAULT,
                new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.BOOL)));
        tmpMap.put(_Fields.REMOVE_SPEAK, new org.apache.thrift.meta_data.FieldMetaData("removeSpeak", org.apache.thrift.TFieldRequirementType.OPTIONAL,
                new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.BOOL)));
        tmpMap.put(_Fields.REMOVE_TOAST, new org.apache.thrift.meta_data.FieldMetaData("removeToast", org.apache.thrift.TFieldRequirementType.OPTIONAL,
                new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.BOOL)));
        tmpMap.put(_Fields.RESET_DISPLAY_PROPERTY_DURATION, new org.apache.thrift.meta_data.FieldMetaData("resetDisplayPropertyDuration", org.apache.thrift.TFieldRequirementType.OPTIONAL,
                new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.BOOL)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        org.apache.thrift.meta_data.FieldMetaData.addStructMetaDataMap(ExitInfo.class, metaDataMap);
    }

    /**
     * Leaves all four flags false and all isset bits clear.
     */
    public ExitInfo() {
    }

    public ExitInfo(
            boolean exitContinuousDialog) {
        this();
        this.exitContinuousDialog = exitContinuousDialog;
        // The bit is set even when false is passed, so isSetExitContinuousDialog is true after
        // this constructor.
        setExitContinuousDialogIsSet(true);
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public ExitInfo(ExitInfo other) {
        // Clearing and then OR-ing copies the other object's bits into this object's own BitSet
        // rather than sharing the instance; the booleans are primitives, so later changes to
        // either object never reach the other.
        __isset_bit_vector.clear();
        __isset_bit_vector.or(other.__isset_bit_vector);
        this.exitContinuousDialog = other.exitContinuousDialog;
        this.removeSpeak = other.removeSpeak;
        this.removeToast = other.removeToast;
        this.resetDisplayPropertyDuration = other.resetDisplayPropertyDuration;
    }

    public ExitInfo deepCopy() {
        return new ExitInfo(this);
    }

    @Override
    public void clear() {
        // Both bit and value are reset, so a cleared object equals a fresh new ExitInfo().
        setExitContinuousDialogIsSet(false);
        this.exitContinuousDialog = false;
        setRemoveSpeakIsSet(false);
        this.removeSpeak = false;
        setRemoveToastIsSet(false);
        this.removeToast = false;
        setResetDisplayPropertyDurationIsSet(false);
        this.resetDisplayPropertyDuration = false;
    }

    public boolean isExitContinuousDialog() {
        return this.exitContinuousDialog;
    }

    /**
     * Each setter returns this for chaining; new
     * ExitInfo().setRemoveSpeak(true).setRemoveToast(false) leaves bits 1 and 2 on and bits 0 and
     * 3 off.
     */
    public ExitInfo setExitContinuousDialog(boolean exitContinuousDialog) {
        this.exitContinuousDialog = exitContinuousDialog;
        setExitContinuousDialogIsSet(true);
        return this;
    }

    public void unsetExitContinuousDialog() {
        // Unsetting clears only the bit, and the field keeps its last value, which the getter
        // still returns. After setRemoveSpeak(true) and then unsetRemoveSpeak(), isRemoveSpeak()
        // is true but isSetRemoveSpeak() is false.
        __isset_bit_vector.clear(__EXITCONTINUOUSDIALOG_ISSET_ID);
    }

    /** Returns true if field exitContinuousDialog is set (has been assigned a value) and false otherwise */
    public boolean isSetExitContinuousDialog() {
        return __isset_bit_vector.get(__EXITCONTINUOUSDIALOG_ISSET_ID);
    }

    /**
     * Changes presence only and leaves the stored value as it is.
     */
    public void setExitContinuousDialogIsSet(boolean value) {
        __isset_bit_vector.set(__EXITCONTINUOUSDIALOG_ISSET_ID, value);
    }

    public boolean isRemoveSpeak() {
        return this.removeSpeak;
    }

    public ExitInfo setRemoveSpeak(boolean removeSpeak) {
        this.removeSpeak = removeSpeak;
        setRemoveSpeakIsSet(true);
        return this;
    }

    public void unsetRemoveSpeak() {
        __isset_bit_vector.clear(__REMOVESPEAK_ISSET_ID);
    }

    /** Returns true if field removeSpeak is set (has been assigned a value) and false otherwise */
    public boolean isSetRemoveSpeak() {
        return __isset_bit_vector.get(__REMOVESPEAK_ISSET_ID);
    }

    public void setRemoveSpeakIsSet(boolean value) {
        __isset_bit_vector.set(__REMOVESPEAK_ISSET_ID, value);
    }

    public boolean isRemoveToast() {
        return this.removeToast;
    }

    public ExitInfo setRemoveToast(boolean removeToast) {
        this.removeToast = removeToast;
        setRemoveToastIsSet(true);
        return this;
    }

    public void unsetRemoveToast() {
        __isset_bit_vector.clear(__REMOVETOAST_ISSET_ID);
    }

    /** Returns true if field removeToast is set (has been assigned a value) and false otherwise */
    public boolean isSetRemoveToast() {
        return __isset_bit_vector.get(__REMOVETOAST_ISSET_ID);
    }

    public void setRemoveToastIsSet(boolean value) {
        __isset_bit_vector.set(__REMOVETOAST_ISSET_ID, value);
    }

    public boolean isResetDisplayPropertyDuration() {
        return this.resetDisplayPropertyDuration;
    }

    public ExitInfo setResetDisplayPropertyDuration(boolean resetDisplayPropertyDuration) {
        this.resetDisplayPropertyDuration = resetDisplayPropertyDuration;
        setResetDisplayPropertyDurationIsSet(true);
        return this;
    }

    public void unsetResetDisplayPropertyDuration() {
        __isset_bit_vector.clear(__RESETDISPLAYPROPERTYDURATION_ISSET_ID);
    }

    /** Returns true if field resetDisplayPropertyDuration is set (has been assigned a value) and false otherwise */
    public boolean isSetResetDisplayPropertyDuration() {
        return __isset_bit_vector.get(__RESETDISPLAYPROPERTYDURATION_ISSET_ID);
    }

    public void setResetDisplayPropertyDurationIsSet(boolean value) {
        __isset_bit_vector.set(__RESETDISPLAYPROPERTYDURATION_ISSET_ID, value);
    }

    /**
     * A null value unsets the chosen flag, and any other value is cast to Boolean and unboxed, so
     * a value of another type throws ClassCastException. A null field makes the enum switch throw
     * NullPointerException.
     */
    public void setFieldValue(_Fields field, Object value) {
        switch (field) {
            case EXIT_CONTINUOUS_DIALOG:
                if (value == null) {
                    unsetExitContinuousDialog();
                } else {
                    setExitContinuousDialog((Boolean) value);
                }
                break;

            case REMOVE_SPEAK:
                if (value == null) {
                    unsetRemoveSpeak();
                } else {
                    setRemoveSpeak((Boolean) value);
                }
                break;

            case REMOVE_TOAST:
                if (value == null) {
                    unsetRemoveToast();
                } else {
                    setRemoveToast((Boolean) value);
                }
                break;

            case RESET_DISPLAY_PROPERTY_DURATION:
                if (value == null) {
                    unsetResetDisplayPropertyDuration();
                } else {
                    setResetDisplayPropertyDuration((Boolean) value);
                }
                break;

        }
    }

    /**
     * Returns the stored value whether or not its bit is set, so an unset flag reads as false or
     * as its last assigned value. Each call wraps the value in a new Boolean.
     */
    public Object getFieldValue(_Fields field) {
        switch (field) {
            case EXIT_CONTINUOUS_DIALOG:
                return new Boolean(isExitContinuousDialog());

            case REMOVE_SPEAK:
                return new Boolean(isRemoveSpeak());

            case REMOVE_TOAST:
                return new Boolean(isRemoveToast());

            case RESET_DISPLAY_PROPERTY_DURATION:
                return new Boolean(isResetDisplayPropertyDuration());

        }
        throw new IllegalStateException();
    }

    /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
    public boolean isSet(_Fields field) {
        // Rejecting null here gives IllegalArgumentException instead of the NullPointerException
        // the enum switch would throw.
        if (field == null) {
            throw new IllegalArgumentException();
        }

        switch (field) {
            case EXIT_CONTINUOUS_DIALOG:
                return isSetExitContinuousDialog();
            case REMOVE_SPEAK:
                return isSetRemoveSpeak();
            case REMOVE_TOAST:
                return isSetRemoveToast();
            case RESET_DISPLAY_PROPERTY_DURATION:
                return isSetResetDisplayPropertyDuration();
        }
        throw new IllegalStateException();
    }

    @Override
    public boolean equals(Object that) {
        // Any ExitInfo goes to the typed overload, and any other type, or null, is unequal.
        if (that == null) return false;
        if (that instanceof ExitInfo)
            return this.equals((ExitInfo) that);
        return false;
    }

    public boolean equals(ExitInfo that) {
        if (that == null) return false;

        // Both presence flags are constant true, so the two values are always compared, even when
        // neither side has set them; new ExitInfo() therefore equals new ExitInfo(false).
        boolean this_present_exitContinuousDialog = true;
        boolean that_present_exitContinuousDialog = true;
        if (this_present_exitContinuousDialog || that_present_exitContinuousDialog) {
            if (!(this_present_exitContinuousDialog && that_present_exitContinuousDialog))
                return false;
            if (this.exitContinuousDialog != that.exitContinuousDialog)
                return false;
        }

        // If exactly one side has the bit set, the objects differ. If neither has it set, the
        // values are ignored, so a leftover true after unsetRemoveSpeak() still matches an
        // untouched false.
        boolean this_present_removeSpeak = true && this.isSetRemoveSpeak();
        boolean that_present_removeSpeak = true && that.isSetRemoveSpeak();
        if (this_present_removeSpeak || that_present_removeSpeak) {
            if (!(this_present_removeSpeak && that_present_removeSpeak))
                return false;
            if (this.removeSpeak != that.removeSpeak)
                return false;
        }

        boolean this_present_removeToast = true && this.isSetRemoveToast();
        boolean that_present_removeToast = true && that.isSetRemoveToast();
        if (this_present_removeToast || that_present_removeToast) {
            if (!(this_present_removeToast && that_present_removeToast))
                return false;
            if (this.removeToast != that.removeToast)
                return false;
        }

        boolean this_present_resetDisplayPropertyDuration = true && this.isSetResetDisplayPropertyDuration();
        boolean that_present_resetDisplayPropertyDuration = true && that.isSetResetDisplayPropertyDuration();
        if (this_present_resetDisplayPropertyDuration || that_present_resetDisplayPropertyDuration) {
            if (!(this_present_resetDisplayPropertyDuration && that_present_resetDisplayPropertyDuration))
                return false;
            if (this.resetDisplayPropertyDuration != that.resetDisplayPropertyDuration)
                return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Mirrors equals: each optional flag adds its presence bit and adds its value only when
        // present, so objects that equals accepts produce the same hash.
        HashCodeBuilder builder = new HashCodeBuilder();

        // Always hashed with presence true and its value, matching the unconditional comparison in
        // equals.
        boolean present_exitContinuousDialog = true;
        builder.append(present_exitContinuousDialog);
        builder.append(exitContinuousDialog);

        boolean present_removeSpeak = true && (isSetRemoveSpeak());
        builder.append(present_removeSpeak);
        if (present_removeSpeak)
            builder.append(removeSpeak);

        boolean present_removeToast = true && (isSetRemoveToast());
        builder.append(present_removeToast);
        if (present_removeToast)
            builder.append(removeToast);

        boolean present_resetDisplayPropertyDuration = true && (isSetResetDisplayPropertyDuration());
        builder.append(present_resetDisplayPropertyDuration);
        if (present_resetDisplayPropertyDuration)
            builder.append(resetDisplayPropertyDuration);

        return builder.toHashCode();
    }

    /**
     * Flags are compared in id order. For each, an unset flag sorts before a set one, and the
     * values are compared only when both are set; the first difference decides.
     * exitContinuousDialog goes by its bit here, so new ExitInfo() compared with new
     * ExitInfo(false) returns a negative number.
     */
    public int compareTo(ExitInfo other) {
        if (!getClass().equals(other.getClass())) {
            // Objects of different runtime classes are ordered by class name. A null other throws
            // NullPointerException from other.getClass().
            return getClass().getName().compareTo(other.getClass().getName());
        }

        int lastComparison = 0;
        ExitInfo typedOther = other;

        lastComparison = Boolean.valueOf(isSetExitContinuousDialog()).compareTo(typedOther.isSetExitContinuousDialog());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetExitContinuousDialog()) {
            // For booleans this puts false before true, so a set false sorts before a set true.
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.exitContinuousDialog, typedOther.exitContinuousDialog);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetRemoveSpeak()).compareTo(typedOther.isSetRemoveSpeak());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetRemoveSpeak()) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.removeSpeak, typedOther.removeSpeak);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetRemoveToast()).compareTo(typedOther.isSetRemoveToast());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetRemoveToast()) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.removeToast, typedOther.removeToast);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetResetDisplayPropertyDuration()).compareTo(typedOther.isSetResetDisplayPropertyDuration());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetResetDisplayPropertyDuration()) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.resetDisplayPropertyDuration, typedOther.resetDisplayPropertyDuration);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Returns null for an id outside 1 to 4, just as findByThriftId does.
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
        // Builds text such as "ExitInfo(exitContinuousDialog:true, removeToast:false)":
        // exitContinuousDialog is always printed, and the others appear only when their bits are
        // set.
        StringBuilder sb = new StringBuilder("ExitInfo(");
        boolean first = true;

        sb.append("exitContinuousDialog:");
        sb.append(this.exitContinuousDialog);
        // exitContinuousDialog is always printed first, so every optional flag printed after it is
        // preceded by ", ".
        first = false;
        if (isSetRemoveSpeak()) {
            if (!first) sb.append(", ");
            sb.append("removeSpeak:");
            sb.append(this.removeSpeak);
            first = false;
        }
        if (isSetRemoveToast()) {
            if (!first) sb.append(", ");
            sb.append("removeToast:");
            sb.append(this.removeToast);
            first = false;
        }
        if (isSetResetDisplayPropertyDuration()) {
            if (!first) sb.append(", ");
            sb.append("resetDisplayPropertyDuration:");
            sb.append(this.resetDisplayPropertyDuration);
            first = false;
        }
        sb.append(")");
        return sb.toString();
    }

    public void validate() throws org.apache.thrift.TException {
    }
}
