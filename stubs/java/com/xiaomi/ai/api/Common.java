// Stand-in for the maker's spec SDK namespace "Common" (shared enums).
package com.xiaomi.ai.api;

public class Common {
    public enum LocaleRegion {
        
    }

    public enum MobileMIUI13DeviceAuthCode {
        READ_CONTACTS
    }

    public enum TTSCodec {
        PCM
    }
}
