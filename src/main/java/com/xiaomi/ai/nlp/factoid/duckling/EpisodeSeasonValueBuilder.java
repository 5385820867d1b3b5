/*
 * Builds a SeasonEpisodeEntity from a quantity's value. The unit string 季 marks it as Season, and
 * any other unit marks it as Episode.
 */
package com.xiaomi.ai.nlp.factoid.duckling;

import com.xiaomi.ai.nlp.factoid.entities.SeasonEpisodeEntity;
import com.xiaomi.duckling.dimension.quantity.QuantityValue;

public class EpisodeSeasonValueBuilder {
    public static SeasonEpisodeEntity of(QuantityValue q, int startPosition, int endPosition, String raw) {
        SeasonEpisodeEntity n = new SeasonEpisodeEntity(startPosition, endPosition, raw, q.v());
        if (q.unit().equals("季")) {
            n.setType(SeasonEpisodeEntity.Type.Season);
        } else {
            n.setType(SeasonEpisodeEntity.Type.Episode);
        }
        return n;
    }
}
