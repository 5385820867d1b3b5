/*
 * Maps client names to data sources, case-insensitively. get accepts the full constant name or a
 * short alias (none for PORTRAIL_CLIENT). A null input becomes "null", which matches nothing, so
 * null and unknown values both return null.
 */
package com.xiaomi.ai.domain.alarm.base;

public enum DataSource {
    SOUNDBOX_CLIENT,
    UPLOAD_CLIENT,
    AIVS_CLIENT,
    PORTRAIL_CLIENT,
    NO_CLIENT;

    public static DataSource get(String value) {
        switch (String.valueOf(value).toLowerCase()) {
            case "soundbox_client":
            case "soundbox":
                return SOUNDBOX_CLIENT;
            case "upload_client":
            case "upload":
                return UPLOAD_CLIENT;
            case "aivs_client":
            case "aivs":
                return AIVS_CLIENT;
            case "portrail_client":
                return PORTRAIL_CLIENT;
            case "no_client":
            case "no":
                return NO_CLIENT;
            default:
                return null;
        }
    }
}
