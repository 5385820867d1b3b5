/*
 * Groups three ranked alternative lists from recognition. Each list pairs a string with a float.
 */
package com.xiaomi.ai.helper.entity;

import java.util.AbstractMap;
import java.util.List;

public class NbestInfo {
    /**
     * predict passes this list to FeatureInputProcess.getRuleKeyMap to build the rule feature
     * vector.
     */
    private List<AbstractMap.SimpleImmutableEntry<String, Float>> nbestList;
    private List<AbstractMap.SimpleImmutableEntry<String, Float>> syllableNbestList;
    /**
     * predict hands this list to StrategeUtil.processGramNbest with the query, and a true result
     * accepts without running the model.
     */
    private List<AbstractMap.SimpleImmutableEntry<String, Float>> gramNbestList;

    /**
     * Stores the three list references as given, without copying, so a null argument stays null
     * and changes made to a list through another reference show through the getters.
     */
    public NbestInfo(List<AbstractMap.SimpleImmutableEntry<String, Float>> nbestList, List<AbstractMap.SimpleImmutableEntry<String, Float>> syllableNbestList, List<AbstractMap.SimpleImmutableEntry<String, Float>> gramNbestList) {
        this.nbestList = nbestList;
        this.syllableNbestList = syllableNbestList;
        this.gramNbestList = gramNbestList;
    }

    public List<AbstractMap.SimpleImmutableEntry<String, Float>> getGramNbestList() {
        return gramNbestList;
    }

    public List<AbstractMap.SimpleImmutableEntry<String, Float>> getNbestList() {
        return nbestList;
    }

    public List<AbstractMap.SimpleImmutableEntry<String, Float>> getSyllableNbestList() {
        return syllableNbestList;
    }

    public void setGramNbestList(List<AbstractMap.SimpleImmutableEntry<String, Float>> gramNbestList) {
        this.gramNbestList = gramNbestList;
    }

    public void setNbestList(List<AbstractMap.SimpleImmutableEntry<String, Float>> nbestList) {
        this.nbestList = nbestList;
    }

    public void setSyllableNbestList(List<AbstractMap.SimpleImmutableEntry<String, Float>> syllableNbestList) {
        this.syllableNbestList = syllableNbestList;
    }
}
