/*
 * Turns Duckling analysis results for a sentence into FactoidEntity objects. parse runs
 * Api.analyzeJ, keeps a chain of non-overlapping answers plus equally scored alternatives on the
 * same span, and converts each kept answer through of. of picks a value builder by dimension name
 * or value class, then sets the subtype and schema. extract wraps parse with domain-specific time
 * options and passes the factoids through a DomainAdapter anchored at the context's reference
 * time.
 */
package com.xiaomi.ai.nlp.factoid.duckling;

import com.xiaomi.ai.nlp.factoid.FactoidEntity;
import com.xiaomi.ai.nlp.factoid.adapters.DomainAdapter;
import com.xiaomi.ai.nlp.factoid.adapters.DomainAdapterFactory;
import com.xiaomi.ai.nlp.factoid.entities.AgeEntity;
import com.xiaomi.ai.nlp.factoid.entities.RatingEntity;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTimeModel;
import com.xiaomi.duckling.Api;
import com.xiaomi.duckling.Types.Answer;
import com.xiaomi.duckling.Types.Context;
import com.xiaomi.duckling.Types.Options;
import com.xiaomi.duckling.Types.Range;
import com.xiaomi.duckling.Types.ResolvedValue;
import com.xiaomi.duckling.dimension.Dimension;
import com.xiaomi.duckling.dimension.age.Age;
import com.xiaomi.duckling.dimension.currency.Currency;
import com.xiaomi.duckling.dimension.episode.Episode;
import com.xiaomi.duckling.dimension.level.Level;
import com.xiaomi.duckling.dimension.numeral.IntervalValue;
import com.xiaomi.duckling.dimension.numeral.Numeral;
import com.xiaomi.duckling.dimension.numeral.NumeralValue;
import com.xiaomi.duckling.dimension.numeral.fraction.Fraction;
import com.xiaomi.duckling.dimension.numeral.fraction.FractionData;
import com.xiaomi.duckling.dimension.numeral.multiple.Multiple;
import com.xiaomi.duckling.dimension.numeral.multiple.MultipleData;
import com.xiaomi.duckling.dimension.quantity.QuantityValue;
import com.xiaomi.duckling.dimension.quantity.velocity.Velocity;
import com.xiaomi.duckling.dimension.rating.Rating;
import com.xiaomi.duckling.dimension.season.Season;
import com.xiaomi.duckling.dimension.temperature.Temperature;
import com.xiaomi.duckling.dimension.time.TimeOptions;
import com.xiaomi.duckling.dimension.time.TimeValue;
import com.xiaomi.duckling.dimension.time.duration.DurationData;

import java.text.ParseException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class DucklingParser {
    /**
     * One map instance, passed as the reference-map argument to every time and duration
     * FactoidEntity built in of.
     */
    private static Map<String, String> emptyRef = new HashMap<>();

    /**
     * Returns the shared DucklingEntities.emptyResult when Duckling finds nothing. Otherwise it
     * returns the kept answers together with the factoids converted from them.
     */
    public static DucklingEntities parse(String sentence, Context context, Options options) {
        List<Answer> answers = Api.analyzeJ(sentence, context, options);
        if (answers.isEmpty()) {
            return DucklingEntities.emptyResult;
        }

        // Selection is greedy over the order Api.analyzeJ returns: the first answer is always
        // kept, and each later answer is compared only against the most recently kept one.
        Answer lastAnswer = answers.get(0);
        ArrayList<Answer> bestAnswers = new ArrayList<>(Arrays.asList(lastAnswer));
        for (int i = 1; i < answers.size(); ++i) {
            // An answer is kept if it covers exactly the same range as the last kept one, with a
            // score within 1e-5 and a different value (an ambiguous reading), or if it starts at
            // or after the last kept answer's end. For example, with [0,3) kept, [2,5) is dropped
            // and [3,6) is kept.
            boolean shouldAdd = (lastAnswer.token().range().equals(answers.get(i).token().range()) &&
                    Math.abs(lastAnswer.score() - answers.get(i).score()) < 1e-5 &&
                    !lastAnswer.token().value().equals(answers.get(i).token().value())
            ) || answers.get(i).token().range().start() >= lastAnswer.token().range().end();
            if (shouldAdd) {
                bestAnswers.add(answers.get(i));
                lastAnswer = answers.get(i);
            }

        }

        // Answers that of cannot convert are filtered out, so the factoid list can be shorter than
        // bestAnswers.
        List<FactoidEntity> factoids = bestAnswers.stream()
                .map(a -> of(a, context, options))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());

        return new DucklingEntities(bestAnswers, factoids);
    }

    /**
     * 释放 duckling 资源
     */
    public static void release() {
        // After this, time and duration entities built by of receive null in place of the shared
        // map.
        emptyRef = null;
        Api.release();
    }

    /**
     * Returns empty for a one-character latent match or for a dimension not handled below;
     * otherwise it builds one FactoidEntity spanning the answer's range.
     */
    public static Optional<FactoidEntity> of(Answer a, Context context, Options options) {
        // position
        Range r = a.token().range();
        int startPosition = r.start();
        int endPosition = r.end();
        // Range end is exclusive: a range [2,4) yields the two characters at indices 2 and 3.
        String raw = a.sentence().substring(startPosition, endPosition);
        // value
        ResolvedValue value = a.token().value();
        // type
        Dimension dimension = a.token().node().token().dim();
        // check latent
        if (endPosition - startPosition == 1 && a.token().isLatent()) {
            return Optional.empty();
        }

        // Holds at most one model, keyed by its type; the other branches leave it empty.
        Map<String, DateTimeModel> dateTimeModels = new HashMap<>();
        FactoidEntity e = null;
        // Numeral is matched by dimension name before the instanceof checks for TimeValue and
        // DurationData; the remaining branches compare dimension names. Each builder's
        // toFactoidEntity list contributes only its first element.
        if (dimension.name().equals(Numeral.name())) {
            NumeralValue n = (NumeralValue) value;
            e = NumeralValueBuilder.of(n, startPosition, endPosition, raw).toFactoidEntity().get(0);
            e.setSubType("number");

            if (n.schema().isDefined() && n.schema().nonEmpty()) {
                e.setSchema(n.schema().get());
            }
        } else if (value instanceof TimeValue) {
            TimeValue t = (TimeValue) value;
            // date model
            DateTimeModel model = TimeValueBuilder.of(t, a.token().node(), options).toDateTimeModel();
            dateTimeModels.put(model.getType(), model);
            // value
            String v = t.holiday().isDefined() ? t.holiday().get() : raw;
            // factoid
            e = new FactoidEntity(startPosition, endPosition, raw, v, emptyRef, dateTimeModels);

            // A time model whose type is "duration" (any case) gets subtype "interval". A
            // standalone DurationData value gets subtype "duration" in the next branch.
            if (StringUtils.equalsIgnoreCase(model.getType(), "duration")) {
                e.setSubType("interval");
            } else {
                e.setSubType(model.getType());
            }

            e.setDateTimeRawInfo(model.getRawInfo());

            if (t.schema().isDefined() && t.schema().nonEmpty()) {
                e.setSchema(t.schema().get());
            }
        } else if (value instanceof DurationData) {
            DurationData t = (DurationData) value;
            // date model
            DateTimeModel model = TimeValueBuilder.of(context, t, a.token().node(), options).toDateTimeModel();
            dateTimeModels.put(model.getType(), model);
            // factoid
            e = new FactoidEntity(startPosition, endPosition, raw, raw, emptyRef, dateTimeModels);

            e.setSubType("duration");
            e.setDateTimeRawInfo(model.getRawInfo());

            if (t.schema().isDefined() && t.schema().nonEmpty()) {
                e.setSchema(t.schema().get());
            }
        } else if (dimension.name().equals(Age.name())) {
            // Unlike the other branches, the schema here and in the rating branch is set without
            // first checking that it is present.
            AgeEntity n = AgeValueBuilder.of((IntervalValue) value, startPosition, endPosition, raw);
            e = n.toFactoidEntity().get(0);
            e.setSubType("age");

            e.setSchema(n.getSchema().get());
        } else if (dimension.name().equals(Currency.name())) {
            QuantityValue q = (QuantityValue) value;
            e = CurrencyValueBuilder.of(startPosition, endPosition, raw, q).toFactoidEntity().get(0);
            e.setSubType("currency");

            if (q.schema().isDefined() && q.schema().nonEmpty()) {
                e.setSchema(q.schema().get());
            }
        } else if (dimension.name().equals(Fraction.name())) {
            FractionData d = (FractionData) value;
            e = FractionValueBuilder.of(d, startPosition, endPosition, raw).toFactoidEntity().get(0);
            e.setSubType("fraction");

            if (d.schema().isDefined() && d.schema().nonEmpty()) {
                e.setSchema(d.schema().get());
            }
        } else if (dimension.name().equals(Level.name())) {
            NumeralValue n = (NumeralValue) value;
            e = LevelValueBuilder.of(n, startPosition, endPosition, raw).toFactoidEntity().get(0);
            e.setSubType("level");

            if (n.schema().isDefined() && n.schema().nonEmpty()) {
                e.setSchema(n.schema().get());
            }
        } else if (dimension.name().equals(Velocity.name())) {
            QuantityValue q = (QuantityValue) value;
            e = MeasureValueBuilder.of(q, startPosition, endPosition, raw)
                    .toFactoidEntity().get(0);
            // Velocity values get the generic subtype "quantity" and go through the measure
            // builder.
            e.setSubType("quantity");

            if (q.schema().isDefined() && q.schema().nonEmpty()) {
                e.setSchema(q.schema().get());
            }
        } else if (dimension.name().equals(Rating.name())) {
            RatingEntity n = RatingValueBuilder.of((IntervalValue) value, startPosition, endPosition, raw);
            e = n.toFactoidEntity().get(0);
            e.setSubType("rating");

            e.setSchema(n.getSchema().get());
        } else if (dimension.name().equals(Temperature.name())) {
            QuantityValue q = (QuantityValue) value;
            e = TemperatureValueBuilder.of(q, startPosition, endPosition, raw)
                    .toFactoidEntity().get(0);
            e.setSubType("temperature");

            if (q.schema().isDefined() && q.schema().nonEmpty()) {
                e.setSchema(q.schema().get());
            }
        } else if (dimension.name().equals(Season.name()) || dimension.name().equals(Episode.name())) {
            QuantityValue q = (QuantityValue) value;
            e = EpisodeSeasonValueBuilder.of(q, startPosition, endPosition, raw)
                    .toFactoidEntity().get(0);

            // The subtype follows the dimension name, while EpisodeSeasonValueBuilder sets the
            // entity's own type from the unit string.
            if (dimension.name().equals(Season.name())) {
                e.setSubType("season");
            } else {
                e.setSubType("episode");
            }

            if (q.schema().isDefined() && q.schema().nonEmpty()) {
                e.setSchema(q.schema().get());
            }
        } else if (dimension.name().equals(Multiple.name())) {
            MultipleData m = (MultipleData) value;
            e = MultipleValueBuilder.of(m, startPosition, endPosition, raw)
                    .toFactoidEntity().get(0);
            e.setSubType("multiple");

            if (m.schema().isDefined() && m.schema().nonEmpty()) {
                e.setSchema(m.schema().get());
            }
        }

        // e is still null when no branch matched, so the answer yields an empty Optional and parse
        // drops it.
        return Optional.ofNullable(e);
    }

    /**
     * domain must be non-null, because it is compared with equals when the time options are
     * chosen.
     */
    public DucklingEntities extract(String sentence, Context context, Options options, String domain) throws ParseException {
        DomainAdapter adapter = DomainAdapterFactory.getInstance(domain);
        // 新闻和彩票领域使用特定的时间选项
        DucklingEntities result =
                parse(sentence, context, domain.equals("news") || domain.equals("lottery") ?
                        options.withTimeOptions(new TimeOptions(true, false, true, false)) : options);
        LocalDateTime referenceTime = context.referenceTime().toLocalDateTime();
        TimeZone timeZone = TimeZone.getTimeZone(context.referenceTime().getZone());
        // The reference keeps wall-clock fields down to the second, so sub-second precision is
        // dropped; the zone is carried separately in timeZone.
        DateTime reference = new DateTime(referenceTime.getYear(), referenceTime.getMonthValue(),
                referenceTime.getDayOfMonth(), referenceTime.getHour(),
                referenceTime.getMinute(), referenceTime.getSecond());
        // Replaces the shared empty result with a fresh one, so the setFactoids call below never
        // modifies DucklingEntities.emptyResult.
        if (result == DucklingEntities.emptyResult) {
            result = new DucklingEntities(new ArrayList<>(), new ArrayList<>());
        }
        result.setFactoids(adapter.adapt(result.getFactoids(), reference, timeZone));
        return result;
    }
}
