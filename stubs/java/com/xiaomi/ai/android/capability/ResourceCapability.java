// Stand-in for the maker's Android SDK: the capability that gives the user's lists (apps,
// contacts, skills, top contacts, IoT data) to the speech engine.
package com.xiaomi.ai.android.capability;

import org.json.JSONObject;

public abstract class ResourceCapability extends Capability {
    public JSONObject onGetAppList() {
        return null;
    }

    public JSONObject onGetContactList() {
        return null;
    }

    public JSONObject onGetSkillList() {
        return null;
    }

    public JSONObject onGetTopContactList() {
        return null;
    }

    public JSONObject onGetIotData() {
        return null;
    }
}
