/*
 * Reads device properties from the request's contexts. Each public check locates the
 * System/DeviceState context, casts its payload to Sys.DeviceState and inspects one optional
 * field. When the context or the field is missing, each check returns false, so absent data reads
 * as false.
 */
package com.xiaomi.ai.domain.phoneCall.utils;

import com.xiaomi.ai.api.Common;
import com.xiaomi.ai.api.Sys;
import com.xiaomi.ai.api.common.Context;

import java.util.List;

public class RequestPropsUtils {
    /**
     * Unlike ContextUtil.findContext, matching ignores case, and a null list yields null.
     */
    private static Context findMessageContext(String namespace, String name, List<Context> contexts) {
        if (contexts == null) {
            return null;
        }
        for (Context context : contexts) {
            if (context.getNamespace().equalsIgnoreCase(namespace) && context.getName().equalsIgnoreCase(name))
                return context;
        }
        return null;
    }

    public static boolean getBluetoothConnectState(List<Context> contexts) {
        Context context = findMessageContext("System","DeviceState",contexts);
        if(context != null) {
            // Requires the DeviceState context to carry a Sys.DeviceState payload; any other type
            // fails the cast.
            Sys.DeviceState deviceState = (Sys.DeviceState) context.getPayload();
            if (deviceState.getBluetoothDeviceInfos().isPresent()) {
                // Returns true as soon as any listed device is connected normally or with low
                // battery; devices without a connect state are skipped.
                for (Sys.BluetoothDeviceInfo bluetoothDeviceInfo : deviceState.getBluetoothDeviceInfos().get()) {
                    if (bluetoothDeviceInfo.getConnectState().isPresent()) {
                        if (
                            // 蓝牙连接正常
                                   bluetoothDeviceInfo.getConnectState().get() == Sys.BluetoothConnectState.DEVICE_CONNECT_NORMAL
                                // 蓝牙连接低电量
                                || bluetoothDeviceInfo.getConnectState().get() == Sys.BluetoothConnectState.DEVICE_CONNECT_LOW_BATTERY
                        ) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static boolean isMiAuto(List<Context> contexts) {
        Context context = findMessageContext("System","DeviceState",contexts);
        if(context != null) {
            Sys.DeviceState deviceState = (Sys.DeviceState) context.getPayload();
            if(deviceState.getMode().isPresent()) {
                // The mode must split on "_" into at least two parts whose first two match the
                // literals, ignoring case; a mode with no underscore gives a single part and
                // returns false.
                String[] profile = deviceState.getMode().get().split("_");
                if(profile.length >= 2 && profile[0].equalsIgnoreCase("Automotive") && profile[1].equalsIgnoreCase("Mi")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean needReadContactsAuth(List<Context> contexts) {
        Context context = findMessageContext("System","DeviceState",contexts);
        if(context != null) {
            Sys.DeviceState deviceState = (Sys.DeviceState) context.getPayload();
            if (deviceState.getAuthInfo().isPresent()) {
                Sys.DeviceAuthInfo deviceAuthInfo = deviceState.getAuthInfo().get();
                List<Common.MobileMIUI13DeviceAuthCode> voiceAssistantAuthCodes =  deviceAuthInfo.getVoiceAssistantAuthCodes();
                // A null or empty code list means nothing is granted, so authorization is needed;
                // otherwise it is needed only when READ_CONTACTS is missing.
                if(voiceAssistantAuthCodes == null || voiceAssistantAuthCodes.size() <= 0)
                    return true;
                else
                    return !voiceAssistantAuthCodes.contains(Common.MobileMIUI13DeviceAuthCode.READ_CONTACTS);
            }
        }
        return false;
    }
}
