/*
 * Wraps one static FactoidExtractor, set up once when the class loads, into deferred tasks that
 * extract factoid entities from a query. Which extractor overload runs depends on whether domain
 * and benchmark time are given. Each factoid result expands into one Entity per key of its
 * reference values, all sharing its span and token.
 */
package com.xiaomi.ai.nlp.lattice.entity;

import com.xiaomi.ai.nlp.factoid.FactoidEntity;
import com.xiaomi.ai.nlp.factoid.FactoidExtractor;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("Duplicates")
public class FactoidEntities {

    /**
     * Shared by every task this class creates.
     */
    private static FactoidExtractor factoidExtractor;

    static {
        factoidExtractor = new FactoidExtractor();
        try {
            factoidExtractor.init(1 << 5);
        } catch (Exception e) {
            // The failure aborts class initialization, so the first use of the class throws and
            // later uses keep failing.
            throw new RuntimeException(e);
        }
    }

    public static Callable<List<Entity>> extract(String query) {
        return extract(query, null);
    }

    public static Callable<List<Entity>> extract(String query, String domain) {
        return extract(query, domain, null);
    }

    public static Callable<List<Entity>> extract(final String query, final String domain, final DateTime benchmarkTime) {
        return new Callable<List<Entity>>() {
            @Override
            public List<Entity> call() throws Exception {
                System.nanoTime();
                List<Entity> orderSet = new ArrayList<>();
                List<FactoidEntity> factoidEntities;

                // A null domain with a benchmark time still takes the three-argument call, passing
                // the null domain.
                if (domain == null && benchmarkTime == null) {
                    factoidEntities = factoidExtractor.extract(query);
                } else if (benchmarkTime == null) {
                    factoidEntities = factoidExtractor.extract(query, domain);
                } else {
                    factoidEntities = factoidExtractor.extract(query, domain, benchmarkTime);
                }
                for (FactoidEntity factoidEntity : factoidEntities) {
                    // The value is cast to String when the task runs, so a non-string value throws
                    // ClassCastException from call.
                    for (String slot : factoidEntity.getRefValues().keySet()) {
                        // The factoid token serves as both token and normToken, typed
                        // FACTOID_PARSED_ENTITY.
                        orderSet.add(new Entity(
                                factoidEntity.getBeginIndex(),
                                factoidEntity.getEndIndex(),
                                factoidEntity.getToken(),
                                factoidEntity.getToken(),
                                slot,
                                (String) factoidEntity.getRefValues().get(slot),
                                EntityType.FACTOID_PARSED_ENTITY
                        ));
                    }
                }
                return orderSet;
            }
        };
    }

}
