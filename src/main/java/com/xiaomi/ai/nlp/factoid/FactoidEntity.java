/*
 * Holds one extracted span of the query: its begin and end indices, the matched and normalized
 * token, type labels, optional date-time details and three maps of referenced values. Map inputs
 * are copied on the way in and out, with null turned into an empty map, so callers hold no
 * reference to the internal maps. The one exception is addRefValue, which writes into them.
 * Instances serialize to JSON through a shared Gson that reflects over the instance fields.
 */
package com.xiaomi.ai.nlp.factoid;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTimeModel;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTimeRawInfo;
import lombok.Getter;
import lombok.Setter;

import java.util.HashMap;
import java.util.Map;

public class FactoidEntity implements Comparable {
    /**
     * Static, so Gson's default exclusion of static fields keeps it out of the JSON output.
     */
    private static Gson gson = new Gson();
    @Setter
    private int beginIndex;
    @Setter
    private int endIndex;
    @Getter
    @Setter
    private String schema = "";

    @Getter
    private String token;
    @Getter
    private String normToken = "";
    @Getter
    @Setter
    private String type;
    @Getter
    @Setter
    private String subType;
    @Getter
    @Setter
    private DateTimeRawInfo dateTimeRawInfo;
    private Map<String, String> refValues = new HashMap<>();
    private Map<String, DateTimeModel> refDateTimeModelMap;
    private Map<String, JsonObject> refJsonMap;

    public FactoidEntity(int beginIndex, int endIndex, String token,
                         Map<String, String> values, Map<String, DateTimeModel> dateTimeModelMap) {
        // Uses token as its own normalized form.
        this(beginIndex, endIndex, token, token, values, dateTimeModelMap);
    }
    /**
     * Sorts by end index ascending and, for equal ends, by begin index descending, so among spans
     * that end together the longest comes last; for example, (2,5) sorts before (0,5).
     * FactoidExtractor.filterEntity depends on this order.
     */
    @Override
    public int compareTo(Object o){
        FactoidEntity f = (FactoidEntity) o;
        if (this.getEndIndex() == f.getEndIndex()){
            return f.getBeginIndex() - this.getBeginIndex();
        } else{
        return this.getEndIndex() - f.getEndIndex();}
    }

    public void setRefDateTimeModelMap(Map<String, DateTimeModel> refDateTimeModelMap) {
        if (null == refDateTimeModelMap) {
            this.refDateTimeModelMap = new HashMap<>();
        } else {
            this.refDateTimeModelMap = new HashMap<>(refDateTimeModelMap);
        }
    }

    public void setRefJsonMap(Map<String, JsonObject> refJsonMap) {
        if (null == refJsonMap) {
            this.refJsonMap = new HashMap<>();
        } else {
            this.refJsonMap = new HashMap<>(refJsonMap);
        }
    }

    public void setRefValues(Map<String, String> refValues) {
        if (null == refValues) {
            this.refValues = new HashMap<>();
        } else {
            this.refValues = new HashMap<>(refValues);
        }
    }

    public FactoidEntity(int beginIndex, int endIndex, String token, String  normToken,
                         Map<String, String> values, Map<String, DateTimeModel> dateTimeModelMap) {
        this.beginIndex = beginIndex;
        this.endIndex = endIndex;
        this.token = token;
        this.normToken = normToken;
        if (null == values) {
            this.refValues = new HashMap<>();
        } else {
            this.refValues = new HashMap<>(values);
        }
        if (null == dateTimeModelMap) {
            this.refDateTimeModelMap = new HashMap<>();
        } else {
            this.refDateTimeModelMap = new HashMap<>(dateTimeModelMap);
        }
        this.refJsonMap = new HashMap<>();
    }


    /**
     * Writes straight into the internal map, unlike setRefValues, which replaces the map with a
     * copy.
     */
    public void addRefValue(String k, String v) {
        refValues.put(k, v);
    }

    public int getBeginIndex() {
        return beginIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }
    public Map<String, DateTimeModel> getRefDateTimeModelMap() {
        // Returns a copy; changes to it do not reach this entity.
        return new HashMap<>(refDateTimeModelMap);
    }

    public Map<String, JsonObject> getRefJsonMap() {
        return new HashMap<>(refJsonMap);
    }

    public Map<String, String> getRefValues() {
        return new HashMap<>(refValues);
    }

    public JsonObject toJson() {
        // Builds the tree from the instance fields, so renaming a field changes the JSON key.
        return (JsonObject) gson.toJsonTree(this);
    }

    @Override
    public String toString() {
        return gson.toJson(this);
    }
}
