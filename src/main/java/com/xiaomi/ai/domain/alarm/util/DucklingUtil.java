/*
 * Runs one shared Duckling parser, limited to the date, duration and time dimensions and tagged
 * "alarm", and turns its factoids into JSON values with the factoid schema added under "schema".
 * extractFactoidEntity anchors relative expressions at a caller-given epoch-millisecond time. It
 * returns one SlotEntity for each reference value of each factoid. processDateTime anchors at the
 * current time and returns only the first factoid's date_time or duration value.
 */
package com.xiaomi.ai.domain.alarm.util;

import com.xiaomi.ai.domain.alarm.parser.slot.SlotEntity;
import com.xiaomi.ai.nlp.factoid.FactoidEntity;
import com.xiaomi.ai.nlp.factoid.duckling.DucklingParser;
import com.xiaomi.duckling.Types;
import com.xiaomi.duckling.dimension.EnumeratedDimension;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DucklingUtil {

    private static final Logger logger = LoggerFactory.getLogger(DucklingUtil.class);

    /**
     * Only these three dimensions reach the options used by both methods.
     */
    private static final List<EnumeratedDimension> DIMENSION_LIST = Arrays.asList(EnumeratedDimension.Date, EnumeratedDimension.Duration, EnumeratedDimension.Time);

    /**
     * One parser instance is reused by every call of both methods.
     */
    private static DucklingParser ducklingParser = new DucklingParser();

    private static final Types.Options options = new Types.Options(DIMENSION_LIST, false);


    /**
     * Any failure inside, including a reference value that is not JSON, is logged. The entities
     * collected so far are still returned, so the list may be partial but is never null.
     */
    public static List<SlotEntity> extractFactoidEntity(String text, long localTimeStamp) {
        List<SlotEntity> items = new ArrayList<>();
        try{
            // A zero or negative timestamp falls back to now. Otherwise the instant is read in the
            // JVM default zone, so relative phrases resolve against that zone.
            ZonedDateTime localTime = localTimeStamp <= 0 ? ZonedDateTime.now() :
                    ZonedDateTime.ofInstant(Instant.ofEpochMilli(localTimeStamp), ZoneId.systemDefault());
            Types.Context c = new Types.Context(localTime, Locale.CHINA);
            for (FactoidEntity factoidEntity: ducklingParser.extract(text, c, options, "alarm").getFactoids()){
                // A factoid with several reference values yields several entities with the same
                // token and span. That span is what LocaleUtils.groupFactoid keys on.
                for (String key : factoidEntity.getRefValues().keySet()) {
                    String value = factoidEntity.getRefValues().get(key);
                    String schema = factoidEntity.getSchema();
                    JSONObject valueObj = new JSONObject(value);
                    valueObj.put("schema", schema);
                    SlotEntity slotEntity = new SlotEntity(factoidEntity.getToken(), factoidEntity.getNormToken(), factoidEntity.getBeginIndex(), factoidEntity.getEndIndex(), key, valueObj.toString());
                    items.add(slotEntity);
                }
            }

        } catch (Exception e) {
            logger.warn("extract factoid failed, token: {}", text, e);
        }

        return items;
    }

    /**
     * Returns null in three cases: empty input, a parse that fails or finds nothing, or a first
     * factoid with neither key. A null timeStr throws NullPointerException at the equals call.
     */
    public static JSONObject processDateTime(String timeStr) throws JSONException {
        if (timeStr.equals("")) {
            return null;
        }
        String value = "";
        List<FactoidEntity> entities = null;
        try {
            Types.Context c = new Types.Context(ZonedDateTime.now(), Locale.CHINA);
            entities = ducklingParser.extract(timeStr, c, options, "alarm").getFactoids();
        } catch (Exception e) {
            // Parse errors are only logged, which leaves entities null and leads to the final null
            // return.
            logger.debug("extractFactoidEntities error 1");
        }
        if (entities != null && entities.size() > 0) {
            FactoidEntity e = entities.get(0);
            // date_time is preferred when the first factoid carries both keys.
            if(e.getRefValues().containsKey("date_time")) {
                value = e.getRefValues().get("date_time");
            } else if(e.getRefValues().containsKey("duration")) {
                value = e.getRefValues().get("duration");
            }
            if(value.equals("")) {
                return null;
            }
            String schema = e.getSchema();
            // Unlike the parse step, a reference value that is not a JSON object throws
            // JSONException to the caller.
            JSONObject valueObj = new JSONObject(value);
            valueObj.put("schema", schema);
            return valueObj;
        }
        return null;
    }
}
