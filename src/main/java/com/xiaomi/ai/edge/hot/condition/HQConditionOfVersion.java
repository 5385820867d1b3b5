/*
 * Checks that a version on the device falls inside a min/max range given as JSON in the condition
 * value. meet reads pkg_name, min_version and max_version from that JSON. For android and miui, in
 * any letter case, the version comes from the user agent; any other name is looked up by
 * package_name among the installed apps' version_code entries.
 */
package com.xiaomi.ai.edge.hot.condition;

import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.util.EdgeStringUtils;
import com.xiaomi.ai.edge.util.EdgeUserAgentUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HQConditionOfVersion extends HQCondition {


    /**
     * Both bounds are inclusive, and an empty or "*" bound is not checked. For example, version 12
     * with min 10 and max * passes.
     */
    private boolean compareRangeVersion(String version, String minVersion, String maxVersion) {
        boolean isOk = true;
        if (!EdgeStringUtils.isEmpty(minVersion) && !"*".equals(minVersion) && compareVersion(version, minVersion) < 0) {
            isOk = false;
        }
        if ((!EdgeStringUtils.isEmpty(maxVersion) && !"*".equals(maxVersion)) &&
                compareVersion(version, maxVersion) > 0) {
            isOk = false;
        }
        return isOk;
    }

    // Compares dot-separated versions section by section; a longer section counts as larger
    static int compareVersion(String version1, String version2) {
        int ret = 0;
        String[] version1Sections = version1.split("\\.");
        String[] version2Sections = version2.split("\\.");
        // Sections compare by length first, then as strings, so sections of equal length order
        // numerically: "1.10" against "1.9" gives a positive result at the second section. When
        // all shared sections match, the version with more sections is larger: "1.2" against
        // "1.2.0" gives -1. Only the sign of the result matters.
        int len = Math.min(version1Sections.length, version2Sections.length);
        for (int i = 0; i < len; i++) {
            ret = version1Sections[i].length() - version2Sections[i].length();
            if (ret != 0) {
                break;
            }

            ret = version1Sections[i].compareTo(version2Sections[i]);
            if (ret != 0) {
                break;
            }
        }

        if (ret == 0) {
            ret = version1Sections.length - version2Sections.length;
        }

        return ret;
    }

    private boolean dealAndroidVersion(String minVersion, String maxVersion, EdgeRequestEnv requestEnv) {
        String osVersion = EdgeUserAgentUtils.getAndroidVersion(requestEnv.getUserAgent());
        return compareRangeVersion(osVersion, minVersion, maxVersion);
    }

    private boolean dealAppVersion(String minVersion, String maxVersion, String pkgName, EdgeRequestEnv requestEnv) throws JSONException {
        JSONArray installedApps = requestEnv.getContext().getInstalledApps();
        String appVersionCode = null;

        if (null != installedApps) {
            for (int i = 0; i < installedApps.length(); i++) {
                JSONObject appInfo = installedApps.getJSONObject(i);
                if (pkgName.equals(appInfo.optString("package_name"))) {
                    appVersionCode = appInfo.optString("version_code", "");
                    break;
                }
            }
        }

        // The condition fails if the app isn't listed, has an empty version_code, or the
        // installed-app list is null.
        return !EdgeStringUtils.isEmpty(appVersionCode) && compareRangeVersion(appVersionCode, minVersion, maxVersion);
    }

    private boolean dealMiuiVersion(String minVersion, String maxVersion, EdgeRequestEnv requestEnv) {
        String osVersion = EdgeUserAgentUtils.getMiuiVersion(requestEnv.getUserAgent());
        return compareRangeVersion(osVersion, minVersion, maxVersion);
    }

    @Override
    public boolean meet(EdgeRequestEnv requestEnv) {
        // An empty value places no constraint.
        if (EdgeStringUtils.isEmpty(getConditionValue())) {
            return true;
        }

        try {
            // A value that isn't JSON, or that lacks pkg_name, throws JSONException, and the
            // condition then fails.
            JSONObject obj = new JSONObject(getConditionValue());
            String pkgName = obj.getString("pkg_name");
            String minVersion = obj.optString("min_version", "");
            String maxVersion = obj.optString("max_version", "");

            if ("android".equalsIgnoreCase(pkgName)) {
                return dealAndroidVersion(minVersion, maxVersion, requestEnv);
            }

            if ("miui".equalsIgnoreCase(pkgName)) {
                return dealMiuiVersion(minVersion, maxVersion, requestEnv);
            }

            return dealAppVersion(minVersion, maxVersion, pkgName, requestEnv);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }
}
