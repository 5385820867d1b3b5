// Stand-in for the maker's spec SDK com.xiaomi.ai.api.intent.IntentInfo: a registered intent and its slots, as listed by IntentUtils.intents().
package com.xiaomi.ai.api.intent;

import java.util.List;

public class IntentInfo {
    private String name;
    private String category;
    private String subCategory;
    private List<SlotInfo> slotsInfo;

    public String getName() {
        return name;
    }

    public IntentInfo setName(String name) {
        this.name = name;
        return this;
    }

    public String getCategory() {
        return category;
    }

    public IntentInfo setCategory(String category) {
        this.category = category;
        return this;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public IntentInfo setSubCategory(String subCategory) {
        this.subCategory = subCategory;
        return this;
    }

    public List<SlotInfo> getSlotsInfo() {
        return slotsInfo;
    }

    public IntentInfo setSlotsInfo(List<SlotInfo> slotsInfo) {
        this.slotsInfo = slotsInfo;
        return this;
    }
}
