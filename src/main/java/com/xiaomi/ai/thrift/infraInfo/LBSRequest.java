/*
 * Holds one request record in the Thrift TBase shape: three required strings (deviceId, appName,
 * ip), four optional strings and one optional boolean flag, tracebackLocationKey. A string field
 * counts as present when it is non-null, while the boolean's presence is tracked separately in a
 * one-bit BitSet, because a primitive has no null. Every isSet method feeds equals, hashCode,
 * compareTo and toString, so presence as well as value decides their results. The nested _Fields
 * enum maps field ids and names to constants that drive the generic setFieldValue, getFieldValue
 * and isSet dispatch. The static block registers per-field metadata, and validate rejects records
 * missing any required string.
 */
package com.xiaomi.ai.thrift.infraInfo;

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
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TStruct;

public class LBSRequest implements TBase<LBSRequest, LBSRequest._Fields>, Serializable, Cloneable {
    private static final TStruct STRUCT_DESC = new TStruct();
    /**
     * Each descriptor pairs a field name with its id (1 to 8, the same ids _Fields uses) and a
     * type byte; the seven string fields share one type byte and the boolean field uses another.
     */
    private static final TField DEVICE_ID_FIELD_DESC = new TField("deviceId", (byte)11, (short)1);
    private static final TField APP_NAME_FIELD_DESC = new TField("appName", (byte)11, (short)2);
    private static final TField IP_FIELD_DESC = new TField("ip", (byte)11, (short)3);
    private static final TField LATITUDE_FIELD_DESC = new TField("latitude", (byte)11, (short)4);
    private static final TField LONGITUDE_FIELD_DESC = new TField("longitude", (byte)11, (short)5);
    private static final TField REQUEST_ID_FIELD_DESC = new TField("requestId", (byte)11, (short)6);
    private static final TField USER_ID_FIELD_DESC = new TField("userId", (byte)11, (short)7);
    private static final TField TRACEBACK_LOCATION_KEY_FIELD_DESC = new TField("tracebackLocationKey", (byte)2, (short)8);
    /**
     * Index of the flag's presence bit, but the accessors below write the literal 0 rather than
     * this constant, so the two must be kept equal by hand.
     */
    private static final int __TRACEBACKLOCATIONKEY_ISSET_ID = 0;
    /**
     * Presence bits for primitive fields only; sized 1 because tracebackLocationKey is the one
     * primitive. Each new instance gets its own BitSet through this initializer, including the
     * copy constructor, which does not call this().
     */
    private BitSet __isset_bit_vector = new BitSet(1);
    /**
     * The seven public strings use null as "not set", so assigning a field directly has the same
     * effect on isSet, equals and validate as calling its setter or unsetter.
     */
    public String deviceId;
    public String appName;
    public String ip;
    public String latitude;
    public String longitude;
    public String requestId;
    public String userId;
    /**
     * Defaults to false, and its value alone says nothing about presence; only bit 0 of
     * __isset_bit_vector tells whether it was set.
     */
    public boolean tracebackLocationKey;
    /**
     * Per-field metadata, keyed by _Fields, filled once by the static block below and wrapped as
     * unmodifiable.
     */
    public static final Map<_Fields, FieldMetaData> metaDataMap;

    /**
     * Leaves every string null and the presence bit clear, so a record built this way fails
     * validate until deviceId, appName and ip are all assigned.
     */
    public LBSRequest() {
    }

    /**
     * Fills only the three required strings; the optional fields stay unset, including
     * tracebackLocationKey, whose bit stays clear.
     */
    public LBSRequest(String deviceId, String appName, String ip) {
        this();
        this.deviceId = deviceId;
        this.appName = appName;
        this.ip = ip;
    }

    /**
     * Copies field by field; Strings are immutable, so sharing the references gives an independent
     * copy. Passing null throws a NullPointerException on the first line.
     */
    public LBSRequest(LBSRequest other) {
        // Clears and then ORs in the other record's bits, so this record gets its own BitSet with
        // the same contents instead of sharing the other's instance; unsetting the flag on one
        // record leaves the other unchanged.
        __isset_bit_vector.clear();
        __isset_bit_vector.or(other.__isset_bit_vector);
        // An unset string in the source is already null, so skipping it leaves the target's null
        // in place; the result is the same as copying.
        if (other.isSetDeviceId()) {
            this.deviceId = other.deviceId;
        }

        if (other.isSetAppName()) {
            this.appName = other.appName;
        }

        if (other.isSetIp()) {
            this.ip = other.ip;
        }

        if (other.isSetLatitude()) {
            this.latitude = other.latitude;
        }

        if (other.isSetLongitude()) {
            this.longitude = other.longitude;
        }

        if (other.isSetRequestId()) {
            this.requestId = other.requestId;
        }

        if (other.isSetUserId()) {
            this.userId = other.userId;
        }

        // Copied without a presence check, since the primitive always has a value and presence was
        // carried over with the bits above.
        this.tracebackLocationKey = other.tracebackLocationKey;
    }

    /**
     * Delegates to the copy constructor, so the copy is exactly as deep as that constructor makes
     * it.
     */
    public LBSRequest deepCopy() {
        return new LBSRequest(this);
    }

    /**
     * Returns the record to the state the no-argument constructor creates.
     */
    public void clear() {
        this.deviceId = null;
        this.appName = null;
        this.ip = null;
        this.latitude = null;
        this.longitude = null;
        this.requestId = null;
        this.userId = null;
        // Clearing the bit is what makes the flag read as unset; resetting the value to false on
        // the next line only restores the default.
        this.setTracebackLocationKeyIsSet(false);
        this.tracebackLocationKey = false;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    /**
     * Returns this so calls can chain, for example new LBSRequest().setDeviceId(a).setAppName(b).
     * Passing null is the same as unsetDeviceId.
     */
    public LBSRequest setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public void unsetDeviceId() {
        this.deviceId = null;
    }

    /**
     * Presence comes from the value itself, so there is no separate flag to keep in step for this
     * field.
     */
    public boolean isSetDeviceId() {
        return this.deviceId != null;
    }

    /**
     * Only false has an effect, by nulling the field; true does nothing, because a string becomes
     * present only once a non-null value is assigned.
     */
    public void setDeviceIdIsSet(boolean value) {
        if (!value) {
            this.deviceId = null;
        }

    }

    public String getAppName() {
        return this.appName;
    }

    public LBSRequest setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public void unsetAppName() {
        this.appName = null;
    }

    public boolean isSetAppName() {
        return this.appName != null;
    }

    public void setAppNameIsSet(boolean value) {
        if (!value) {
            this.appName = null;
        }

    }

    public String getIp() {
        return this.ip;
    }

    public LBSRequest setIp(String ip) {
        this.ip = ip;
        return this;
    }

    public void unsetIp() {
        this.ip = null;
    }

    public boolean isSetIp() {
        return this.ip != null;
    }

    public void setIpIsSet(boolean value) {
        if (!value) {
            this.ip = null;
        }

    }

    public String getLatitude() {
        return this.latitude;
    }

    public LBSRequest setLatitude(String latitude) {
        this.latitude = latitude;
        return this;
    }

    public void unsetLatitude() {
        this.latitude = null;
    }

    public boolean isSetLatitude() {
        return this.latitude != null;
    }

    public void setLatitudeIsSet(boolean value) {
        if (!value) {
            this.latitude = null;
        }

    }

    public String getLongitude() {
        return this.longitude;
    }

    public LBSRequest setLongitude(String longitude) {
        this.longitude = longitude;
        return this;
    }

    public void unsetLongitude() {
        this.longitude = null;
    }

    public boolean isSetLongitude() {
        return this.longitude != null;
    }

    public void setLongitudeIsSet(boolean value) {
        if (!value) {
            this.longitude = null;
        }

    }

    public String getRequestId() {
        return this.requestId;
    }

    public LBSRequest setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public void unsetRequestId() {
        this.requestId = null;
    }

    public boolean isSetRequestId() {
        return this.requestId != null;
    }

    public void setRequestIdIsSet(boolean value) {
        if (!value) {
            this.requestId = null;
        }

    }

    public String getUserId() {
        return this.userId;
    }

    public LBSRequest setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public void unsetUserId() {
        this.userId = null;
    }

    public boolean isSetUserId() {
        return this.userId != null;
    }

    public void setUserIdIsSet(boolean value) {
        if (!value) {
            this.userId = null;
        }

    }

    /**
     * Returns the stored value whether or not the field is marked set; after
     * unsetTracebackLocationKey it still returns the last value assigned.
     */
    public boolean isTracebackLocationKey() {
        return this.tracebackLocationKey;
    }

    /**
     * Marks the flag present even when the value is false, which lets equals, hashCode, compareTo
     * and toString tell an explicit false apart from an unset field.
     */
    public LBSRequest setTracebackLocationKey(boolean tracebackLocationKey) {
        this.tracebackLocationKey = tracebackLocationKey;
        this.setTracebackLocationKeyIsSet(true);
        return this;
    }

    /**
     * Clears only the presence bit and keeps the stored boolean. clear() is the method that also
     * resets the value.
     */
    public void unsetTracebackLocationKey() {
        this.__isset_bit_vector.clear(0);
    }

    public boolean isSetTracebackLocationKey() {
        return this.__isset_bit_vector.get(0);
    }

    public void setTracebackLocationKeyIsSet(boolean value) {
        this.__isset_bit_vector.set(0, value);
    }

    /**
     * Generic setter keyed by the enum. A null value unsets the field and any other value is cast
     * to the field's type, so a wrong type throws ClassCastException. A null field throws
     * NullPointerException, which is what a Java switch does on a null enum.
     */
    public void setFieldValue(LBSRequest._Fields field, Object value) {
        switch(field) {
        case DEVICE_ID:
            if (value == null) {
                this.unsetDeviceId();
            } else {
                this.setDeviceId((String)value);
            }
            break;
        case APP_NAME:
            if (value == null) {
                this.unsetAppName();
            } else {
                this.setAppName((String)value);
            }
            break;
        case IP:
            if (value == null) {
                this.unsetIp();
            } else {
                this.setIp((String)value);
            }
            break;
        case LATITUDE:
            if (value == null) {
                this.unsetLatitude();
            } else {
                this.setLatitude((String)value);
            }
            break;
        case LONGITUDE:
            if (value == null) {
                this.unsetLongitude();
            } else {
                this.setLongitude((String)value);
            }
            break;
        case REQUEST_ID:
            if (value == null) {
                this.unsetRequestId();
            } else {
                this.setRequestId((String)value);
            }
            break;
        case USER_ID:
            if (value == null) {
                this.unsetUserId();
            } else {
                this.setUserId((String)value);
            }
            break;
        // The value is cast to Boolean and unboxed into the primitive, which also sets the
        // presence bit through setTracebackLocationKey.
        case TRACEBACK_LOCATION_KEY:
            if (value == null) {
                this.unsetTracebackLocationKey();
            } else {
                this.setTracebackLocationKey((Boolean)value);
            }
        }

    }

    /**
     * Returns raw values without checking presence, so an unset string comes back as null and an
     * unset flag comes back boxed with its stored value. A null field throws NullPointerException
     * at the switch.
     */
    public Object getFieldValue(LBSRequest._Fields field) {
        switch(field) {
        case DEVICE_ID:
            return this.getDeviceId();
        case APP_NAME:
            return this.getAppName();
        case IP:
            return this.getIp();
        case LATITUDE:
            return this.getLatitude();
        case LONGITUDE:
            return this.getLongitude();
        case REQUEST_ID:
            return this.getRequestId();
        case USER_ID:
            return this.getUserId();
        case TRACEBACK_LOCATION_KEY:
            // Boxes the primitive so that every case returns an Object.
            return new Boolean(this.isTracebackLocationKey());
        default:
            throw new IllegalStateException();
        }
    }

    /**
     * Dispatches to the matching isSetX method; unlike the two methods above, it rejects a null
     * field explicitly with IllegalArgumentException.
     */
    public boolean isSet(LBSRequest._Fields field) {
        if (field == null) {
            throw new IllegalArgumentException();
        } else {
            switch(field) {
            case DEVICE_ID:
                return this.isSetDeviceId();
            case APP_NAME:
                return this.isSetAppName();
            case IP:
                return this.isSetIp();
            case LATITUDE:
                return this.isSetLatitude();
            case LONGITUDE:
                return this.isSetLongitude();
            case REQUEST_ID:
                return this.isSetRequestId();
            case USER_ID:
                return this.isSetUserId();
            case TRACEBACK_LOCATION_KEY:
                return this.isSetTracebackLocationKey();
            default:
                throw new IllegalStateException();
            }
        }
    }

    /**
     * Accepts only LBSRequest instances and then defers to the typed overload; anything else, null
     * included, is unequal.
     */
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        } else {
            return that instanceof LBSRequest ? this.equals((LBSRequest)that) : false;
        }
    }

    /**
     * Compares the fields in declaration order and returns false at the first one where presence
     * differs, or where both are present with different values. Two absent fields count as equal.
     * Example: one record with the flag set to false and another with the flag unset are unequal,
     * even though both store false.
     */
    public boolean equals(LBSRequest that) {
        if (that == null) {
            return false;
        } else {
            boolean this_present_deviceId = this.isSetDeviceId();
            boolean that_present_deviceId = that.isSetDeviceId();
            // True when both records have the field or neither does; an XOR of presence goes to
            // the else branch and returns false.
            if (!this_present_deviceId && !that_present_deviceId || this_present_deviceId && that_present_deviceId) {
                // The value comparison runs only when both are present, so String.equals is never
                // called on a null field.
                if (this_present_deviceId && that_present_deviceId && !this.deviceId.equals(that.deviceId)) {
                    return false;
                } else {
                    boolean this_present_appName = this.isSetAppName();
                    boolean that_present_appName = that.isSetAppName();
                    if (!this_present_appName && !that_present_appName || this_present_appName && that_present_appName) {
                        if (this_present_appName && that_present_appName && !this.appName.equals(that.appName)) {
                            return false;
                        } else {
                            boolean this_present_ip = this.isSetIp();
                            boolean that_present_ip = that.isSetIp();
                            if (!this_present_ip && !that_present_ip || this_present_ip && that_present_ip) {
                                if (this_present_ip && that_present_ip && !this.ip.equals(that.ip)) {
                                    return false;
                                } else {
                                    boolean this_present_latitude = this.isSetLatitude();
                                    boolean that_present_latitude = that.isSetLatitude();
                                    if (!this_present_latitude && !that_present_latitude || this_present_latitude && that_present_latitude) {
                                        if (this_present_latitude && that_present_latitude && !this.latitude.equals(that.latitude)) {
                                            return false;
                                        } else {
                                            boolean this_present_longitude = this.isSetLongitude();
                                            boolean that_present_longitude = that.isSetLongitude();
                                            if (!this_present_longitude && !that_present_longitude || this_present_longitude && that_present_longitude) {
                                                if (this_present_longitude && that_present_longitude && !this.longitude.equals(that.longitude)) {
                                                    return false;
                                                } else {
                                                    boolean this_present_requestId = this.isSetRequestId();
                                                    boolean that_present_requestId = that.isSetRequestId();
                                                    if (!this_present_requestId && !that_present_requestId || this_present_requestId && that_present_requestId) {
                                                        if (this_present_requestId && that_present_requestId && !this.requestId.equals(that.requestId)) {
                                                            return false;
                                                        } else {
                                                            boolean this_present_userId = this.isSetUserId();
                                                            boolean that_present_userId = that.isSetUserId();
                                                            if (!this_present_userId && !that_present_userId || this_present_userId && that_present_userId) {
                                                                if (this_present_userId && that_present_userId && !this.userId.equals(that.userId)) {
                                                                    return false;
                                                                } else {
                                                                    // The boolean compares its presence bits, not the
                                                                    // stored values, so two unset flags holding
                                                                    // different stale values still count as equal, which
                                                                    // matches hashCode.
                                                                    boolean this_present_tracebackLocationKey = this.isSetTracebackLocationKey();
                                                                    boolean that_present_tracebackLocationKey = that.isSetTracebackLocationKey();
                                                                    if (!this_present_tracebackLocationKey && !that_present_tracebackLocationKey || this_present_tracebackLocationKey && that_present_tracebackLocationKey) {
                                                                        if (this_present_tracebackLocationKey && that_present_tracebackLocationKey && this.tracebackLocationKey != that.tracebackLocationKey) {
                                                                            return false;
                                                                        } else {
                                                                            return true;
                                                                        }
                                                                    } else {
                                                                        return false;
                                                                    }
                                                                }
                                                            } else {
                                                                return false;
                                                            }
                                                        }
                                                    } else {
                                                        return false;
                                                    }
                                                }
                                            } else {
                                                return false;
                                            }
                                        }
                                    } else {
                                        return false;
                                    }
                                }
                            } else {
                                return false;
                            }
                        }
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Builds the hash the same way equals compares: for each field a presence boolean goes in, and
     * the value goes in only when present. Records equal under equals therefore hash alike, and an
     * unset field contributes the same bits whatever it stores.
     */
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_deviceId = this.isSetDeviceId();
        // Appending presence first keeps an unset field distinct from a set one in the hash, just
        // as equals keeps them distinct.
        builder.append(present_deviceId);
        if (present_deviceId) {
            builder.append(this.deviceId);
        }

        boolean present_appName = this.isSetAppName();
        builder.append(present_appName);
        if (present_appName) {
            builder.append(this.appName);
        }

        boolean present_ip = this.isSetIp();
        builder.append(present_ip);
        if (present_ip) {
            builder.append(this.ip);
        }

        boolean present_latitude = this.isSetLatitude();
        builder.append(present_latitude);
        if (present_latitude) {
            builder.append(this.latitude);
        }

        boolean present_longitude = this.isSetLongitude();
        builder.append(present_longitude);
        if (present_longitude) {
            builder.append(this.longitude);
        }

        boolean present_requestId = this.isSetRequestId();
        builder.append(present_requestId);
        if (present_requestId) {
            builder.append(this.requestId);
        }

        boolean present_userId = this.isSetUserId();
        builder.append(present_userId);
        if (present_userId) {
            builder.append(this.userId);
        }

        // For the flag, presence comes from the bit, so a stale value left behind by
        // unsetTracebackLocationKey never reaches the hash.
        boolean present_tracebackLocationKey = this.isSetTracebackLocationKey();
        builder.append(present_tracebackLocationKey);
        if (present_tracebackLocationKey) {
            builder.append(this.tracebackLocationKey);
        }

        return builder.toHashCode();
    }

    /**
     * Orders records field by field in declaration order. For each field, presence is compared
     * first and then, only if both have it, the value; the first non-zero result wins. other must
     * not be null, since getClass() is called on it.
     */
    public int compareTo(LBSRequest other) {
        // Records of different runtime classes are ordered by class name, so subclasses never
        // reach the field comparisons.
        if (!this.getClass().equals(other.getClass())) {
            return this.getClass().getName().compareTo(other.getClass().getName());
        } else {
            int lastComparison = 0;
            // Boolean ordering puts false before true, so a record lacking a field sorts first.
            // Example: this.deviceId "a" and other.deviceId null give true compared with false,
            // which is 1, so this sorts after other.
            lastComparison = Boolean.valueOf(this.isSetDeviceId()).compareTo(other.isSetDeviceId());
            if (lastComparison != 0) {
                return lastComparison;
            } else {
                if (this.isSetDeviceId()) {
                    // Reached only when both records have the field, because equal presence bits
                    // were checked just before, so neither string is null here.
                    lastComparison = this.deviceId.compareTo(other.deviceId);
                    if (lastComparison != 0) {
                        return lastComparison;
                    }
                }

                lastComparison = Boolean.valueOf(this.isSetAppName()).compareTo(other.isSetAppName());
                if (lastComparison != 0) {
                    return lastComparison;
                } else {
                    if (this.isSetAppName()) {
                        lastComparison = this.appName.compareTo(other.appName);
                        if (lastComparison != 0) {
                            return lastComparison;
                        }
                    }

                    lastComparison = Boolean.valueOf(this.isSetIp()).compareTo(other.isSetIp());
                    if (lastComparison != 0) {
                        return lastComparison;
                    } else {
                        if (this.isSetIp()) {
                            lastComparison = this.ip.compareTo(other.ip);
                            if (lastComparison != 0) {
                                return lastComparison;
                            }
                        }

                        lastComparison = Boolean.valueOf(this.isSetLatitude()).compareTo(other.isSetLatitude());
                        if (lastComparison != 0) {
                            return lastComparison;
                        } else {
                            if (this.isSetLatitude()) {
                                lastComparison = this.latitude.compareTo(other.latitude);
                                if (lastComparison != 0) {
                                    return lastComparison;
                                }
                            }

                            lastComparison = Boolean.valueOf(this.isSetLongitude()).compareTo(other.isSetLongitude());
                            if (lastComparison != 0) {
                                return lastComparison;
                            } else {
                                if (this.isSetLongitude()) {
                                    lastComparison = this.longitude.compareTo(other.longitude);
                                    if (lastComparison != 0) {
                                        return lastComparison;
                                    }
                                }

                                lastComparison = Boolean.valueOf(this.isSetRequestId()).compareTo(other.isSetRequestId());
                                if (lastComparison != 0) {
                                    return lastComparison;
                                } else {
                                    if (this.isSetRequestId()) {
                                        lastComparison = this.requestId.compareTo(other.requestId);
                                        if (lastComparison != 0) {
                                            return lastComparison;
                                        }
                                    }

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

                                        // The flag follows the same pattern: an unset flag sorts
                                        // before a set one, and the values are compared only when
                                        // both are set.
                                        lastComparison = Boolean.valueOf(this.isSetTracebackLocationKey()).compareTo(other.isSetTracebackLocationKey());
                                        if (lastComparison != 0) {
                                            return lastComparison;
                                        } else {
                                            if (this.isSetTracebackLocationKey()) {
                                                // TBaseHelper.compareTo on booleans puts false
                                                // before true when both flags are set.
                                                lastComparison = TBaseHelper.compareTo(this.tracebackLocationKey, other.tracebackLocationKey);
                                                if (lastComparison != 0) {
                                                    return lastComparison;
                                                }
                                            }

                                            // All eight fields matched on presence and on present
                                            // values, which agrees with equals returning true.
                                            return 0;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Thin wrapper over _Fields.findByThriftId; returns null for ids outside 1 to 8.
     */
    public LBSRequest._Fields fieldForId(int fieldId) {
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
     * The three required strings always print, as "null" when absent. The optional ones print only
     * when set, each preceded by ", ". Example: deviceId "d", appName "a", ip null and only the
     * flag set to true gives LBSRequest(deviceId:d, appName:a, ip:null,
     * tracebackLocationKey:true).
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("LBSRequest(");
        boolean first = true;
        sb.append("deviceId:");
        if (this.deviceId == null) {
            sb.append("null");
        } else {
            sb.append(this.deviceId);
        }

        // first is forced to false after each required field, so the separator before the next
        // field is always written; only the optional fields below really depend on the flag.
        first = false;
        if (!first) {
            sb.append(", ");
        }

        sb.append("appName:");
        if (this.appName == null) {
            sb.append("null");
        } else {
            sb.append(this.appName);
        }

        first = false;
        if (!first) {
            sb.append(", ");
        }

        sb.append("ip:");
        if (this.ip == null) {
            sb.append("null");
        } else {
            sb.append(this.ip);
        }

        first = false;
        // Inside this block the null check cannot be true, because isSetLatitude already means
        // non-null; the same holds for the other optional strings.
        if (this.isSetLatitude()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("latitude:");
            if (this.latitude == null) {
                sb.append("null");
            } else {
                sb.append(this.latitude);
            }

            first = false;
        }

        if (this.isSetLongitude()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("longitude:");
            if (this.longitude == null) {
                sb.append("null");
            } else {
                sb.append(this.longitude);
            }

            first = false;
        }

        if (this.isSetRequestId()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("requestId:");
            if (this.requestId == null) {
                sb.append("null");
            } else {
                sb.append(this.requestId);
            }

            first = false;
        }

        if (this.isSetUserId()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("userId:");
            if (this.userId == null) {
                sb.append("null");
            } else {
                sb.append(this.userId);
            }

            first = false;
        }

        // The flag prints from its presence bit, so an explicit false shows up while an unset flag
        // is left out.
        if (this.isSetTracebackLocationKey()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("tracebackLocationKey:");
            sb.append(this.tracebackLocationKey);
            first = false;
        }

        sb.append(")");
        return sb.toString();
    }

    /**
     * Checks only the three REQUIRED fields, in the order deviceId, appName, ip, and throws on the
     * first one missing; the optional fields are never checked. Example: deviceId "d" with appName
     * null reports appName even if ip is also null.
     */
    public void validate() throws TException {
        // The message embeds toString(), so the exception text shows the whole record as it stood
        // when validation failed.
        if (this.deviceId == null) {
            throw new TProtocolException("Required field \'deviceId\' was not present! Struct: " + this.toString());
        } else if (this.appName == null) {
            throw new TProtocolException("Required field \'appName\' was not present! Struct: " + this.toString());
        } else if (this.ip == null) {
            throw new TProtocolException("Required field \'ip\' was not present! Struct: " + this.toString());
        }
    }

    static {
        // EnumMap keyed by _Fields keeps entries in enum order. The requirement types here mirror
        // validate (three REQUIRED) and toString (five OPTIONAL printed only when set).
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap(LBSRequest._Fields.class);
        tmpMap.put(LBSRequest._Fields.DEVICE_ID, new FieldMetaData("deviceId", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(LBSRequest._Fields.APP_NAME, new FieldMetaData("appName", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(LBSRequest._Fields.IP, new FieldMetaData("ip", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(LBSRequest._Fields.LATITUDE, new FieldMetaData("latitude", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(LBSRequest._Fields.LONGITUDE, new FieldMetaData("longitude", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(LBSRequest._Fields.REQUEST_ID, new FieldMetaData("requestId", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(LBSRequest._Fields.USER_ID, new FieldMetaData("userId", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(LBSRequest._Fields.TRACEBACK_LOCATION_KEY, new FieldMetaData("tracebackLocationKey", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.BOOL)));
        // Wrapped as unmodifiable before it is published, so callers of the public field cannot
        // add or remove entries.
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers this map with Thrift's global per-class metadata registry, so generic code can
        // look up the fields of LBSRequest by class.
        FieldMetaData.addStructMetaDataMap(LBSRequest.class, metaDataMap);
    }

    /**
     * One constant per field, each pairing the numeric id used by the descriptors above with the
     * field name used by findByName and toString.
     */
    public static enum _Fields implements TFieldIdEnum {
        DEVICE_ID((short)1, "deviceId"),
        APP_NAME((short)2, "appName"),
        IP((short)3, "ip"),
        LATITUDE((short)4, "latitude"),
        LONGITUDE((short)5, "longitude"),
        REQUEST_ID((short)6, "requestId"),
        USER_ID((short)7, "userId"),
        TRACEBACK_LOCATION_KEY((short)8, "tracebackLocationKey");

        /**
         * Name-to-constant index, filled by the static block at the end of the enum once all the
         * constants exist.
         */
        private static final Map<String, LBSRequest._Fields> byName = new HashMap();
        private final short _thriftId;
        private final String _fieldName;

        /**
         * Maps an id to a constant with a switch, so no table is needed; unknown ids such as 0 or
         * 9 return null.
         */
        public static LBSRequest._Fields findByThriftId(int fieldId) {
            switch(fieldId) {
            case 1:
                return DEVICE_ID;
            case 2:
                return APP_NAME;
            case 3:
                return IP;
            case 4:
                return LATITUDE;
            case 5:
                return LONGITUDE;
            case 6:
                return REQUEST_ID;
            case 7:
                return USER_ID;
            case 8:
                return TRACEBACK_LOCATION_KEY;
            default:
                return null;
            }
        }

        /**
         * Same lookup as findByThriftId, but turns an unknown id into IllegalArgumentException;
         * for example, 9 gives the message "Field 9 doesn't exist!".
         */
        public static LBSRequest._Fields findByThriftIdOrThrow(int fieldId) {
            LBSRequest._Fields fields = findByThriftId(fieldId);
            if (fields == null) {
                throw new IllegalArgumentException("Field " + fieldId + " doesn\'t exist!");
            } else {
                return fields;
            }
        }

        /**
         * Exact, case-sensitive HashMap lookup on the declared field names; a name that does not
         * match, such as "DeviceId", returns null.
         */
        public static LBSRequest._Fields findByName(String name) {
            return byName.get(name);
        }

        /**
         * Enum constructors run before the enum's static block, so byName cannot be filled from
         * here and is filled afterwards.
         */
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
            // Walks every constant once and indexes it by its field name; the eight names are
            // distinct, so no entry replaces another.
            Iterator iterator = EnumSet.allOf(LBSRequest._Fields.class).iterator();

            while(iterator.hasNext()) {
                LBSRequest._Fields field = (LBSRequest._Fields)iterator.next();
                byName.put(field.getFieldName(), field);
            }

        }
    }
}
