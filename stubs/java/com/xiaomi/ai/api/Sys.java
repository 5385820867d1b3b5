// Stand-in for the maker's spec SDK namespace "System" (namespace "System").
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.ContextPayload;
import com.xiaomi.ai.api.common.EventPayload;
import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;


public class Sys {
    public enum BluetoothConnectState {
        DEVICE_CONNECT_NORMAL, DEVICE_CONNECT_LOW_BATTERY
    }

    public static class BluetoothDeviceInfo {

        public BluetoothDeviceInfo() {
        }
    }

    @NamespaceName(namespace = "System", name = "CheckScreenUnlocked")
    public static class CheckScreenUnlocked implements InstructionPayload {

        public CheckScreenUnlocked() {
        }
    }

    @NamespaceName(namespace = "System", name = "ClientPing")
    public static class ClientPing implements EventPayload {

        public ClientPing() {
        }
    }

    public static class DeviceAuthInfo {

        public DeviceAuthInfo() {
        }
    }

    @NamespaceName(namespace = "System", name = "DeviceState")
    public static class DeviceState implements ContextPayload {

        public DeviceState() {
        }
    }

    @NamespaceName(namespace = "System", name = "Exception")
    public static class Exception implements InstructionPayload {

        public Exception() {
        }
    }

    @NamespaceName(namespace = "System", name = "SetProperty")
    public static class SetProperty implements InstructionPayload {

        public SetProperty() {
        }
    }

    @NamespaceName(namespace = "System", name = "TruncationNotification")
    public static class TruncationNotification implements InstructionPayload {

        public TruncationNotification() {
        }
    }
}
