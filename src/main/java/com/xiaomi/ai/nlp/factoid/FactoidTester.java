/*
 * Command-line check of the extractor. It runs the first argument through FactoidExtractor twice,
 * printing each result. Both runs use only the numeral dimension and the current time in the China
 * locale as context. The first run uses default options, and the second uses a ranking
 * configuration that names the NaiveBayes ranker.
 */
package com.xiaomi.ai.nlp.factoid;

import com.xiaomi.duckling.Types;
import com.xiaomi.duckling.dimension.numeral.NumeralOptions;
import com.xiaomi.duckling.ranking.Ranker;

import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import scala.Option;

public class FactoidTester {

  public static void main(String[] args) throws Exception {

    // 例：今晚九点到明天上午十一点半

    // 设置待识别句子
    String toBeExtracted = args[0];

    FactoidExtractor extractor = new FactoidExtractor();

    // Both runs share this context, so relative expressions resolve against the same instant.
    Types.Context context = new Types.Context(ZonedDateTime.now(), Locale.CHINA);

    NumeralOptions numOptions = new NumeralOptions(true,true,false,false);

    Types.Options options = new Types.Options(
            new HashSet<>(Arrays.asList("numeral")), false);

    System.out.println("duckling:");

    extractor.extract(toBeExtracted, context, options).forEach(System.out::println);

    System.out.println();

    // The ranker is wrapped in a Scala Option because the Scala-side RankOptions takes one.
    Types.RankOptions rankOptions = new Types.RankOptions(true, Option.apply(Ranker.NaiveBayes), true, false);

    options = new Types.Options(new HashSet<>(Arrays.asList("numeral")), false)
            .withRankOptions(rankOptions);

    System.out.println("duckling: with combination rank");

    extractor.extract(toBeExtracted, context, options).forEach(System.out::println);
  }


}
