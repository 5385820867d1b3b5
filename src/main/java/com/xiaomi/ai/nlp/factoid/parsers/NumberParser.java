/*
 * Scans the query character by character and turns each run that NumberConverter can read as a
 * number into a NumberEntity. The tag of that entity takes the run's place in the pattern, so
 * later regex parsers see tags instead of digits. Each entity is keyed by where its tag starts in
 * the rewritten pattern. The pattern and map are stored on the instance under EntityType.Number
 * even when no number is found.
 */
package com.xiaomi.ai.nlp.factoid.parsers;

import com.xiaomi.ai.nlp.factoid.ExtractInstance;
import com.xiaomi.ai.nlp.factoid.entities.Entity;
import com.xiaomi.ai.nlp.factoid.entities.EntityType;
import com.xiaomi.ai.nlp.factoid.entities.NumberEntity;
import com.xiaomi.ai.nlp.factoid.utils.NumberConverter;
import com.xiaomi.ai.nlp.factoid.utils.Pair;
import com.xiaomi.ai.nlp.factoid.utils.StringUtils;

import java.util.TreeMap;

public class NumberParser extends Parser {

    @Override
    public String getName() {
        return "NumberParser";
    }

    @Override
    public void parse(ExtractInstance extractInstance, boolean debug) {
        // Measurement units are wrapped before scanning and unwrapped in the finished pattern, so
        // the entity spans below are positions in the wrapped text.
        String query = NumberConverter.wrapMeasUnit(extractInstance.getQuery());
        if (StringUtils.isNullOrEmpty(query)) {
            return;
        }

        StringBuilder resultPatternBuilder = new StringBuilder();
        TreeMap<Integer, Entity> entityMap = new TreeMap<>();
        int indexOffset = 0;
        int i = 0;
        while (i < query.length()) {
            char c = query.charAt(i);

            if (!NumberConverter.isNumStart(c)) {
                resultPatternBuilder.append(c);
                i += 1;
                continue;
            }

            // The returned pair holds the value and how many characters were consumed; a length of
            // zero means the text at i did not parse although its first character can start a
            // number.
            Pair<Double, Integer> pair = NumberConverter.parseNumSupportZhDigits(query.substring(i));
            double value = pair.getKey();
            int length = pair.getValue();
            int next;
            if (length > 0) {
                NumberEntity numberEntity = new NumberEntity(i, i + length, query.substring(i, i + length), value);
                // The key shifts by every earlier tag's length minus the length of the text it
                // replaced: an 8-character tag replacing "12" moves every later key right by 6.
                entityMap.put(i + indexOffset, numberEntity);
                resultPatternBuilder.append(numberEntity.getEntityTag());
                indexOffset += numberEntity.getEntityTag().length() - length;
                next = i + length;
            } else {
                // A number-start character that parses to nothing is copied into the pattern as is.
                resultPatternBuilder.append(c);
                next = i + 1;
            }
            i = next;
        }

        String resultPattern = resultPatternBuilder.toString();
        resultPattern = NumberConverter.unwrapMeasUnit(resultPattern);
        ParseResult parseResult = new ParseResult(resultPattern, entityMap);
        extractInstance.setParseResult(EntityType.Number, parseResult);

        if (debug) {
            outputDebugInfo(extractInstance.getDebugTool(), parseResult);
        }
    }
}
