/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling;

import com.xiaomi.duckling.dimension.EnumeratedDimension;
import com.xiaomi.duckling.dimension.time.TimeOptions;
import com.xiaomi.duckling.ranking.Ranker;
import com.xiaomi.duckling.types.Node;

import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import scala.Option;

public final class Types {
    private Types() {
    }

    /** The reference time relative expressions resolve against, and the locale. */
    public static class Context {
        private final ZonedDateTime referenceTime;
        private final Locale locale;

        public Context(ZonedDateTime referenceTime, Locale locale) {
            this.referenceTime = referenceTime;
            this.locale = locale;
        }

        public ZonedDateTime referenceTime() {
            return referenceTime;
        }

        public Locale locale() {
            return locale;
        }
    }

    public static class RankOptions {
        private final boolean combinationRank;
        private final Option<Ranker> ranker;
        private final boolean rankFilter;
        private final boolean verbose;

        public RankOptions(boolean combinationRank, Option<Ranker> ranker, boolean rankFilter, boolean verbose) {
            this.combinationRank = combinationRank;
            this.ranker = ranker;
            this.rankFilter = rankFilter;
            this.verbose = verbose;
        }

        public boolean combinationRank() {
            return combinationRank;
        }

        public Option<Ranker> ranker() {
            return ranker;
        }
    }

    /** The dimensions to look for (lower-case names such as "time", "duration", "numeral"). */
    public static class Options {
        private final Set<String> targets;
        private final boolean full;
        private final TimeOptions timeOptions;
        private final RankOptions rankOptions;

        public Options(Set<String> targets, boolean full) {
            this(targets, full, new TimeOptions(false, true, false, false), new RankOptions(false, Option.empty(), false, false));
        }

        public Options(List<EnumeratedDimension> targets, boolean full) {
            this(toNames(targets), full);
        }

        private Options(Set<String> targets, boolean full, TimeOptions timeOptions, RankOptions rankOptions) {
            this.targets = Collections.unmodifiableSet(new LinkedHashSet<>(targets));
            this.full = full;
            this.timeOptions = timeOptions;
            this.rankOptions = rankOptions;
        }

        private static Set<String> toNames(List<EnumeratedDimension> dims) {
            Set<String> names = new LinkedHashSet<>();
            for (EnumeratedDimension d : dims) {
                names.add(d.dimensionName());
            }
            return names;
        }

        public Set<String> targets() {
            return targets;
        }

        public boolean full() {
            return full;
        }

        public TimeOptions timeOptions() {
            return timeOptions;
        }

        public RankOptions rankOptions() {
            return rankOptions;
        }

        public Options withTimeOptions(TimeOptions options) {
            return new Options(targets, full, options, rankOptions);
        }

        public Options withRankOptions(RankOptions options) {
            return new Options(targets, full, timeOptions, options);
        }
    }

    /** A resolved value of some dimension. */
    public interface ResolvedValue {
    }

    /** A span of the sentence, end exclusive. */
    public static final class Range {
        private final int start;
        private final int end;

        public Range(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public int start() {
            return start;
        }

        public int end() {
            return end;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Range && ((Range) o).start == start && ((Range) o).end == end;
        }

        @Override
        public int hashCode() {
            return Objects.hash(start, end);
        }

        @Override
        public String toString() {
            return "Range(" + start + "," + end + ")";
        }
    }

    public static final class ResolvedToken {
        private final Range range;
        private final Node node;
        private final ResolvedValue value;
        private final boolean latent;

        public ResolvedToken(Range range, Node node, ResolvedValue value, boolean latent) {
            this.range = range;
            this.node = node;
            this.value = value;
            this.latent = latent;
        }

        public Range range() {
            return range;
        }

        public Node node() {
            return node;
        }

        public ResolvedValue value() {
            return value;
        }

        public boolean isLatent() {
            return latent;
        }
    }

    public static final class Answer {
        private final String sentence;
        private final ResolvedToken token;
        private final double score;

        public Answer(String sentence, ResolvedToken token, double score) {
            this.sentence = sentence;
            this.token = token;
            this.score = score;
        }

        public ResolvedToken token() {
            return token;
        }

        public double score() {
            return score;
        }

        public String sentence() {
            return sentence;
        }

        @Override
        public String toString() {
            return token.node().token().dim().name() + " " + token.range() + " "
                    + sentence.substring(token.range().start(), token.range().end()) + " " + token.value();
        }
    }
}
