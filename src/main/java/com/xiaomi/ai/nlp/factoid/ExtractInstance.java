/*
 * Runs the configured parsers over one query and gathers the entities they find. extract walks the
 * parser levels in order. Each level's parsers are submitted as ParseTask callables to the shared
 * pool through invokeAll with a millisecond timeout, so a level starts only after the previous one
 * has finished or been cancelled. Each task calls parser.parse with this instance; parsers store
 * results by entity type with setParseResult and read results from earlier levels with
 * getParseResult. After the last level, collectFactoidEntities turns the stored results for the
 * requested types into a sorted list.
 */
package com.xiaomi.ai.nlp.factoid;

import com.xiaomi.ai.nlp.factoid.entities.Entity;
import com.xiaomi.ai.nlp.factoid.entities.EntityType;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.parsers.ParseResult;
import com.xiaomi.ai.nlp.factoid.parsers.Parser;
import com.xiaomi.ai.nlp.factoid.utils.debug.DebugTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ExtractInstance {
    private final List<EntityType> entityTypes;
    private final String query;
    private final DateTime refDate; // 参考日期，在解析相对日期时需要设置
    private final DebugTool debugTool;
    private final List<List<Parser>> leveledParsers; // 分组的parsers，每一组中的parser之间没有依赖关系
    private final ExecutorService threadPool;
    private final int threadTimeOut;
    /**
     * Filled concurrently by parsers of the same level, hence a ConcurrentHashMap whose values are
     * concurrent key sets created in setParseResult.
     */
    private Map<EntityType, Set<ParseResult>> parseResultMap;

    public ExtractInstance(
            String query,
            DateTime refDate,
            List<EntityType> entityTypes,
            List<List<Parser>> leveledParsers,
            DebugTool debugTool,
            ExecutorService threadPool,
            int threadTimeOut) {
        this.query = query;
        this.refDate = refDate;
        this.entityTypes = entityTypes;
        this.leveledParsers = leveledParsers;
        this.debugTool = debugTool;
        this.threadPool = threadPool;
        this.threadTimeOut = threadTimeOut;
        this.parseResultMap = new ConcurrentHashMap<>();
    }

    /**
     * Only types listed in entityTypes are collected, so results stored under any other type are
     * left out of the output; each entity may expand to several FactoidEntity objects through
     * toFactoidEntity.
     */
    private List<FactoidEntity> collectFactoidEntities() {
        List<FactoidEntity> factoidEntities = new ArrayList<>();
        for (EntityType entityType : entityTypes) {
            if (parseResultMap.containsKey(entityType)) {
                Iterator<ParseResult> iter = parseResultMap.get(entityType).iterator();
                while (iter.hasNext()) {
                    Map<Integer, Entity> entityMap = iter.next().getEntityMap();
                    for (Entity entity : entityMap.values()) {
                        factoidEntities.addAll(entity.toFactoidEntity());
                    }
                }
            }
        }
        // Orders by begin index and then by end index, both ascending; for example, spans (3,5),
        // (0,4) and (0,2) come out as (0,2), (0,4), (3,5).
        Collections.sort(factoidEntities, new Comparator<FactoidEntity>() {
            @Override
            public int compare(final FactoidEntity e1, final FactoidEntity e2) {
                if (e1.getBeginIndex() == e2.getBeginIndex()) {
                    if (e1.getEndIndex() == e2.getEndIndex()) {
                        return 0;
                    } else {
                        return e1.getEndIndex() < e2.getEndIndex() ? -1 : 1;
                    }
                }
                return e1.getBeginIndex() < e2.getBeginIndex() ? -1 : 1;
            }
        });
        return factoidEntities;
    }

    private void getParseTasks(List<Parser> parsers, List<ParseTask> parseTasks,
            boolean isDebug) {
        // The list is reused across levels, so clearing it keeps an earlier level's tasks from
        // being submitted again.
        parseTasks.clear();
        for (Parser parser : parsers) {
            parseTasks.add(new ParseTask(parser, this, isDebug));
        }
    }

    public List<FactoidEntity> extract(boolean isDebug)
            throws ExecutionException, CancellationException, InterruptedException {
        List<ParseTask> tasks = new ArrayList<>(16);
        for (List<Parser> parsers : leveledParsers) {
            if (parsers.size() == 0) continue;
            getParseTasks(parsers, tasks, isDebug);
            long startTime = System.currentTimeMillis();
            // invokeAll blocks until every task finishes or the timeout elapses and cancels tasks
            // still running then. Its futures come back in the same order as tasks, which the
            // paired iterator below relies on.
            List<Future<Void>> execResults =
                    threadPool.invokeAll(tasks, threadTimeOut, TimeUnit.MILLISECONDS);
            // Measured for the whole level, so the cancellation message reports the level's wall
            // time rather than that one task's.
            long execSpendTime = System.currentTimeMillis() - startTime;
            Iterator<ParseTask> iterTask = tasks.iterator();
            for (Future<Void> execResult : execResults) {
                ParseTask task = iterTask.next();
                try {
                    // A parser's exception comes back wrapped in ExecutionException and ends the
                    // whole extraction. Only a CancellationException from a timed-out task is
                    // absorbed, and the remaining tasks and levels still run.
                    execResult.get();
                    if (isDebug) {
                        debugTool.outputDebugInfo(
                                String.format("Query(%s) parsed successfully in %s(time cost: %d ns)",
                                query,
                                task.getParserName(),
                                task.getTimeCost()));
                    }
                } catch (final CancellationException ex) {
                    if (isDebug) {
                        debugTool.outputDebugInfo(
                                String.format("Task canceled when parseing query(%s) in %s after %d ms:\n%s",
                                query,
                                task.getParserName(),
                                execSpendTime,
                                ex.getMessage()));
                    }
                }
            }
        }
        return collectFactoidEntities();
    }

    /**
     * Several parsers may add results for the same type; the set keeps each distinct ParseResult
     * once, as judged by its equals.
     */
    public void setParseResult(EntityType entityType, ParseResult parseResult) {
        parseResultMap.computeIfAbsent(entityType, k -> ConcurrentHashMap.newKeySet()).add(parseResult);
    }

    public boolean containsParseRueult(EntityType entityType) {
        return parseResultMap.containsKey(entityType);
    }

    public DebugTool getDebugTool() {
        return debugTool;
    }

    public Set<ParseResult> getParseResult(EntityType entityType) {
        return parseResultMap.get(entityType);
    }

    public String getQuery() {
        return query;
    }

    public DateTime getRefDate() {
        return refDate;
    }

    /**
     * Times one parser run for debug output; its fields are written on a pool thread and read by
     * extract after invokeAll returns.
     */
    private class ParseTask implements Callable<Void> {
        Parser parser;
        ExtractInstance extractInstance;
        boolean isDebug;
        long startTimeNanos;
        long endTimeNanos;

        ParseTask(Parser parser, ExtractInstance extractInstance, boolean isDebug) {
            this.parser = parser;
            this.extractInstance = extractInstance;
            this.isDebug = isDebug;
            startTimeNanos = endTimeNanos = 0;
        }

        /**
         * Both timestamps stay 0 when a task was cancelled before it started, and the cost is then
         * reported as 0.
         */
        long getTimeCost() {
            if (endTimeNanos != 0 || startTimeNanos != 0) {
                return endTimeNanos - startTimeNanos;
            }
            return 0;
        }

        @Override
        public Void call() throws Exception {
            startTimeNanos = System.nanoTime();
            try {
                parser.parse(extractInstance, isDebug);
            } finally {
                // Placed in finally so the end time is recorded even when parse throws.
                endTimeNanos = System.nanoTime();
            }
            return null;
        }

        String getParserName() {
            return parser.getName();
        }
    }
}
