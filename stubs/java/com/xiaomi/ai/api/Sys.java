// Stand-in for the maker's spec SDK namespace "System" (namespace "System").
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.ContextPayload;
import com.xiaomi.ai.api.common.EventPayload;
import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;
import com.xiaomi.common.Optional;

import java.util.List;

public class Sys {
    public enum BluetoothConnectState {
        DEVICE_CONNECT_NORMAL, DEVICE_CONNECT_LOW_BATTERY
    }

    public static class BluetoothDeviceInfo {
        private Optional<BluetoothConnectState> connectState = Optional.empty();

        public BluetoothDeviceInfo() {
        }

        public Optional<BluetoothConnectState> getConnectState() {
            return connectState;
        }

        public BluetoothDeviceInfo setConnectState(BluetoothConnectState connectState) {
            this.connectState = Optional.ofNullable(connectState);
            return this;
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
        private List<Common.MobileMIUI13DeviceAuthCode> voiceAssistantAuthCodes;

        public DeviceAuthInfo() {
        }

        public List<Common.MobileMIUI13DeviceAuthCode> getVoiceAssistantAuthCodes() {
            return voiceAssistantAuthCodes;
        }

        public DeviceAuthInfo setVoiceAssistantAuthCodes(List<Common.MobileMIUI13DeviceAuthCode> voiceAssistantAuthCodes) {
            this.voiceAssistantAuthCodes = voiceAssistantAuthCodes;
            return this;
        }
    }

    public static class ScreenState {
        private Optional<Integer> brightness = Optional.empty();

        public ScreenState() {
        }

        public Optional<Integer> getBrightness() {
            return brightness;
        }

        public ScreenState setBrightness(int brightness) {
            this.brightness = Optional.ofNullable(brightness);
            return this;
        }
    }

    public static class VolumeState {
        private Optional<Integer> media = Optional.empty();

        public VolumeState() {
        }

        public Optional<Integer> getMedia() {
            return media;
        }

        public VolumeState setMedia(int media) {
            this.media = Optional.ofNullable(media);
            return this;
        }
    }

    @NamespaceName(namespace = "System", name = "DeviceState")
    public static class DeviceState implements ContextPayload {
        private Optional<String> mode = Optional.empty();
        private Optional<ScreenState> screen = Optional.empty();
        private Optional<VolumeState> volume = Optional.empty();
        private Optional<DeviceAuthInfo> authInfo = Optional.empty();
        private Optional<List<BluetoothDeviceInfo>> bluetoothDeviceInfos = Optional.empty();

        public DeviceState() {
        }

        public Optional<String> getMode() {
            return mode;
        }

        public DeviceState setMode(String mode) {
            this.mode = Optional.ofNullable(mode);
            return this;
        }

        public Optional<ScreenState> getScreen() {
            return screen;
        }

        public DeviceState setScreen(ScreenState screen) {
            this.screen = Optional.ofNullable(screen);
            return this;
        }

        public Optional<VolumeState> getVolume() {
            return volume;
        }

        public DeviceState setVolume(VolumeState volume) {
            this.volume = Optional.ofNullable(volume);
            return this;
        }

        public Optional<DeviceAuthInfo> getAuthInfo() {
            return authInfo;
        }

        public DeviceState setAuthInfo(DeviceAuthInfo authInfo) {
            this.authInfo = Optional.ofNullable(authInfo);
            return this;
        }

        public Optional<List<BluetoothDeviceInfo>> getBluetoothDeviceInfos() {
            return bluetoothDeviceInfos;
        }

        public DeviceState setBluetoothDeviceInfos(List<BluetoothDeviceInfo> bluetoothDeviceInfos) {
            this.bluetoothDeviceInfos = Optional.ofNullable(bluetoothDeviceInfos);
            return this;
        }
    }

    @NamespaceName(namespace = "System", name = "Exception")
    public static class Exception implements InstructionPayload {
        private int code;
        private String message;
        private Optional<Integer> httpStatusCode = Optional.empty();

        public Exception() {
        }

        public int getCode() {
            return code;
        }

        public Exception setCode(int code) {
            this.code = code;
            return this;
        }

        public String getMessage() {
            return message;
        }

        public Exception setMessage(String message) {
            this.message = message;
            return this;
        }

        public Optional<Integer> getHttpStatusCode() {
            return httpStatusCode;
        }

        public Exception setHttpStatusCode(int httpStatusCode) {
            this.httpStatusCode = Optional.ofNullable(httpStatusCode);
            return this;
        }
    }

    @NamespaceName(namespace = "System", name = "SetProperty")
    public static class SetProperty implements InstructionPayload {
        private String name;
        private String value;

        public SetProperty() {
        }

        public SetProperty(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public SetProperty setName(String name) {
            this.name = name;
            return this;
        }

        public String getValue() {
            return value;
        }

        public SetProperty setValue(String value) {
            this.value = value;
            return this;
        }
    }

    @NamespaceName(namespace = "System", name = "TruncationNotification")
    public static class TruncationNotification implements InstructionPayload {
        public TruncationNotification() {
        }
    }
}
