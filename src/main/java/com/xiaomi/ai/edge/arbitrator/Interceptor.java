/*
 * Rule-based override for the arbitrator. initEdge loads tab-separated rules (regex, category,
 * domains), and recall returns a result for the first rule whose pattern is found in the query.
 * Rules are tried in file order, so earlier lines take priority. release drops the rules, and
 * recall relies on initEdge having succeeded first. DefaultToSpeak separately holds '|'-separated
 * phrase lists and picks one entry at random.
 */
package com.xiaomi.ai.edge.arbitrator;

import com.xiaomi.ai.edge.common.model.EdgeArbitrator;
import com.xiaomi.ai.edge.common.resource.EdgeUpdatedResourceLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Interceptor {
    private static final Random random = new Random();

    /**
     * Stays null until initEdge has read the whole file; the new list replaces it only after a
     * full read.
     */
    private List<MatchItem> matchItems = null;

    private static Random getRandom() {
        return random;
    }

    public void initEdge() throws IOException {
        InputStream inputStream = EdgeUpdatedResourceLoader.getResourceStream("arbitrator/intervene.txt");
        List<MatchItem> tmp = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            String line = reader.readLine();
            while (line != null) {
                // The comment check runs before trimming, so a '#' after leading whitespace does
                // not mark a comment.
                if (line.startsWith("#")) {
                    line = reader.readLine();
                    continue;
                }
                line = line.trim();
                String[] strings = line.split("\t");
                // A kept line needs exactly four tab-separated fields. For example,
                // "a.*b\tInfo\tweather,time\tx" gives pattern "a.*b", category "Info" and two
                // domains, and the fourth field is not used.
                if (strings.length != 4) {
                    line = reader.readLine();
                    continue;
                }
                String category = strings[1];
                // Only categories present in ModelInfo.categoryDefaults, or the wildcard "*", are
                // kept; other lines are dropped without notice.
                if (ModelInfo.categoryDefaults.containsKey(category) || "*".equals(category)) {
                    String domainsConcatStr = strings[2];
                    List<String> domains = new ArrayList<>();
                    // A "*" domain field leaves the list empty. Otherwise names not in
                    // ModelInfo.defaultLabels are filtered out, so a line can also end up with an
                    // empty list.
                    if (!Objects.equals(domainsConcatStr, "*")) {
                        String[] domainArray = domainsConcatStr.split(",");
                        for (String domainStr : domainArray) {
                            domainStr = domainStr.trim();
                            if (ModelInfo.defaultLabels.contains(domainStr)) {
                                domains.add(domainStr);
                            }
                        }
                    }
                    tmp.add(new MatchItem(Pattern.compile(strings[0]), category, domains));
                }
                line = reader.readLine();
            }
        } catch (Throwable readError) {
            try {
                reader.close();
            } catch (Throwable closeError) {
                readError.addSuppressed(closeError);
            }

            throw readError;
        }

        reader.close();
        matchItems = tmp;
    }

    public EdgeArbitrator.Result recall(String query) {
        for (MatchItem item : matchItems) {
            Matcher matcher = item.getQueryPattern().matcher(query);
            // find succeeds on a match anywhere in the query, not only on the whole string.
            if (matcher.find()) {
                EdgeArbitrator.Result result = new EdgeArbitrator.Result();
                result.setLabelCategory(item.domainCategory);
                // The rule's category is used as both the label and the label category.
                result.setLabel(item.domainCategory);
                // An empty domain list, whether from "*" or from filtering, falls back to the
                // category's domains from ModelInfo.getDomains.
                if (item.getDomains() == null || item.getDomains().isEmpty()) {
                    result.setDomains(ModelInfo.getDomains(item.getDomainCategory(), null));
                } else {
                    result.setDomains(item.getDomains());
                }
                return result;
            }
        }
        return null;
    }

    public List<MatchItem> getMatchItems() {
        return matchItems;
    }

    public void release() {
        matchItems = null;
    }


    public static class MatchItem {
        private Pattern queryPattern;
        private String domainCategory;
        private List<String> domains;

        public MatchItem(Pattern queryPattern, String domainCategory, List<String> domains) {
            this.queryPattern = queryPattern;
            this.domainCategory = domainCategory;
            this.domains = domains;
        }

        public String getDomainCategory() {
            return domainCategory;
        }

        public List<String> getDomains() {
            return domains;
        }

        public Pattern getQueryPattern() {
            return queryPattern;
        }

        public void setDomainCategory(String domainCategory) {
            this.domainCategory = domainCategory;
        }

        public void setDomains(List<String> domains) {
            this.domains = domains;
        }

        public void setQueryPattern(Pattern queryPattern) {
            this.queryPattern = queryPattern;
        }
    }

    public static class DefaultToSpeak {
        private final String[] defaultToSpeakListOffline;
        private final String[] defaultToSpeakListWeak;

        /**
         * Both strings are split on a literal '|' character.
         */
        public DefaultToSpeak(String offlineToSpeak, String weekNetworkToSpeak) {
            defaultToSpeakListOffline = offlineToSpeak.split("\\|");
            defaultToSpeakListWeak = weekNetworkToSpeak.split("\\|");
        }

        public String getRandomDefaultToSpeakOffline() {
            int len = defaultToSpeakListOffline.length;
            // Returns null only when the split produced no entries.
            if (len > 0) {
                int index = getRandom().nextInt(len);
                return defaultToSpeakListOffline[index];
            }
            return null;
        }

        public String getRandomDefaultToSpeakWeak() {
            int len = defaultToSpeakListWeak.length;
            if (len > 0) {
                int index = getRandom().nextInt(len);
                return defaultToSpeakListWeak[index];
            }
            return null;
        }
    }
}
