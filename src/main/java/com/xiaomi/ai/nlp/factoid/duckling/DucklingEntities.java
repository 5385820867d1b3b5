package com.xiaomi.ai.nlp.factoid.duckling;

import com.xiaomi.ai.nlp.factoid.FactoidEntity;
import com.xiaomi.duckling.Types;

import java.util.Collections;
import java.util.List;

import lombok.Data;

/**
 * A class for organizing the output of the Duckling.
 * It holds both the normalized results and the factoid style results.
 */
@Data
public class DucklingEntities {
    /**
     * One shared empty instance. Its lists come from Collections.emptyList, so adding to them
     * throws UnsupportedOperationException.
     */
    public static final DucklingEntities emptyResult = new DucklingEntities(Collections.emptyList(), Collections.emptyList());
    List<FactoidEntity> factoids;
    List<Types.Answer> answers;

    /**
     * Arguments come as answers first, then factoids, the reverse of the field order.
     */
    public DucklingEntities(List<Types.Answer> answers, List<FactoidEntity> factoids) {
        this.answers = answers;
        this.factoids = factoids;
    }
}
