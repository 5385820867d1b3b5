/*
 * Front end for factoid extraction. One of the init overloads must run first. It instantiates the
 * debug tool named in debug.conf.json, creates or adopts a thread pool, and builds leveledParsers
 * from parser.conf.json so that each parser runs in a later level than the parsers it depends on.
 * Each extract call builds a fresh ExtractInstance over the shared parsers and pool, then
 * filterEntity drops spans nested inside others; extractAll skips that filter. The domain
 * overloads also pass results through a DomainAdapter, while the Duckling overloads bypass the
 * parsers. destroy shuts down the pool only when this object created it.
 */
package com.xiaomi.ai.nlp.factoid;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xiaomi.ai.nlp.factoid.adapters.DomainAdapter;
import com.xiaomi.ai.nlp.factoid.adapters.DomainAdapterFactory;
import com.xiaomi.ai.nlp.factoid.duckling.DucklingParser;
import com.xiaomi.ai.nlp.factoid.entities.EntityType;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.parsers.Parser;
import com.xiaomi.ai.nlp.factoid.utils.JsonUtils;
import com.xiaomi.ai.nlp.factoid.utils.debug.DebugTool;
import com.xiaomi.duckling.Types;
import com.xiaomi.duckling.dimension.time.TimeOptions;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.text.ParseException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class FactoidExtractor implements Serializable {
    private List<List<Parser>> leveledParsers;
    private List<EntityType> entityTypes;
    private ExecutorService threadPool;
    /**
     * True when the pool came from the caller; destroy then leaves it running.
     */
    private boolean useExternalThreadPool;
    /**
     * Per-level limit passed to invokeAll and to the wait in destroy. It is copied into each
     * ExtractInstance at creation, so setExecTimeOut affects only later calls.
     */
    private int threadTimeOut = 30; // 30 ms
    private DebugTool debugTool;

    public FactoidExtractor() {}

    /**
     * Sorts the caller's list in place and returns a new list in ascending end order; an empty
     * input is returned as the same object.
     */
    public static List<FactoidEntity> filterEntity(List<FactoidEntity> factoidEntities){
        if (factoidEntities.isEmpty()) {return factoidEntities;}
        List<FactoidEntity> fs = new LinkedList<>();
        Collections.sort(factoidEntities);
        // Scans down from the last entity in sorted order, the longest span with the largest end,
        // comparing each entity only with the most recently kept one. For example, sorted
        // (2,4),(0,4),(6,7),(5,8) keeps (5,8), drops (6,7), keeps (0,4) and drops (2,4), giving
        // [(0,4),(5,8)].
        int i = factoidEntities.size() - 1;
        FactoidEntity lastKept = factoidEntities.get(i);
        // An entity is dropped only when it lies inside lastKept with a different span; equal
        // spans and partial overlaps are kept, and the first pass keeps lastKept itself.
        while (i >= 0){
            // 丢弃被当前保留实体严格包含的实体
            if (((factoidEntities.get(i).getBeginIndex() < lastKept.getBeginIndex()) ||
                    (factoidEntities.get(i).getEndIndex() >= lastKept.getEndIndex())) &&
                    ((factoidEntities.get(i).getBeginIndex() <= lastKept.getBeginIndex()) ||
                            (factoidEntities.get(i).getEndIndex() > lastKept.getEndIndex()))){
                lastKept = factoidEntities.get(i);
                fs.add(0, lastKept);
                i--;
            } else{
                i--;
            }
        }
        return fs;
    }

    /**
     * Reads the debug_tool class name from the debug.conf.json classpath resource and instantiates
     * it through its no-argument constructor; a missing resource or class makes init throw.
     */
    private void initDebugTool() throws Exception {
        InputStream in = this.getClass().getClassLoader().getResourceAsStream("debug.conf.json");
        JsonObject debugConf;
        try (InputStreamReader reader = new InputStreamReader(in)) {
            debugConf = JsonParser.parseReader(reader).getAsJsonObject();
        }
        String debugToolClassName = debugConf.get("debug_tool").getAsString();
        Class<?> c = Class.forName(debugToolClassName);
        debugTool = (DebugTool) c.newInstance();
    }

    private void initParsers() throws Exception {
        // Default entity types when none were given to init.
        if (this.entityTypes == null) {
            this.entityTypes = Arrays.asList(
                    EntityType.Number,
                    EntityType.Age,
                    EntityType.Level,
                    EntityType.Rating,
                    EntityType.SeasonEpisode,
                    EntityType.Temperature,
                    EntityType.Fraction,
                    EntityType.Currency,
                    EntityType.MeasureUnit,
                    EntityType.DateTime,
                    EntityType.Festival,
                    EntityType.LunarDate);
        }
        String packageName = this.getClass().getPackage().getName();
        packageName += ".parsers";
        InputStream parserConfFile = this.getClass().getClassLoader().getResourceAsStream("parser.conf.json");
        JsonObject parserConf;
        try (InputStreamReader reader = new InputStreamReader(parserConfFile)) {
            parserConf = JsonParser.parseReader(reader).getAsJsonObject();
        }
        leveledParsers = new ArrayList<>();
        Map<String, List<String>> deps = new HashMap<>();
        // Records dependency lists only; a parser without a deps entry has no dependencies.
        for (JsonElement elem : parserConf.get("parsers").getAsJsonArray()) {
            JsonObject parserConfItem = elem.getAsJsonObject();
            String parserClassName = parserConfItem.get("parser").getAsString();
            if (parserConfItem.has("deps")) {
                deps.put(parserClassName, JsonUtils.JsonArrayToStrList(parserConfItem.get("deps").getAsJsonArray()));
            }
        }
        Set<String> parserClassNames = new HashSet<>();
        List<Set<String>> leveledClassNames = new ArrayList<>();
        for (EntityType entityType : this.entityTypes) {
            parserClassNames.addAll(entityType.getParsers());
        }
        // Builds levels breadth-first: level 0 holds the parsers the entity types need, level 1
        // their dependencies, and so on until a level has no dependencies.
        while (!parserClassNames.isEmpty()) {
            Set<String> set = new HashSet<>();
            for (String parser: parserClassNames) {
                if (deps.containsKey(parser)) {
                    set.addAll(deps.get(parser));
                }
            }
            leveledClassNames.add(parserClassNames);
            parserClassNames = set;
        }
        Set<String> initializedClassNames = new HashSet<>();
        // Instantiates from the deepest level up, each class once, at the deepest level where it
        // appears, so it runs before everything that needs it. For example, if A needs B and C and
        // B needs C, levels {A},{B,C},{C} become [[C],[B],[A]].
        for (int i = leveledClassNames.size() - 1; i >= 0; i--) {
            List<Parser> parsers = new ArrayList<>();
            for (String parserClassName: leveledClassNames.get(i)) {
                if (!initializedClassNames.contains(parserClassName)) {
                    Class<?> c = Class.forName(packageName + "." + parserClassName);
                    parsers.add((Parser)c.newInstance());
                    initializedClassNames.add(parserClassName);
                }
            }
            leveledParsers.add(parsers);
        }
    }

    public boolean destroy() throws Exception {
        // A caller-supplied pool is left for the caller to shut down.
        if (useExternalThreadPool) {
            return true;
        } else if (threadPool.isShutdown()) {
            throw new Exception("FactoidExtractor already shutdown, could only shutdown once");
        }
        boolean isShutDown = false;
        try {
            // shutdownNow interrupts running parsers. The wait is bounded by the same timeout used
            // per level, and the result tells whether the pool terminated within it.
            threadPool.shutdownNow();
            isShutDown = threadPool.awaitTermination(threadTimeOut, TimeUnit.MILLISECONDS);
        } finally {
            if (!isShutDown) {
                threadPool.shutdown();
            }
        }
        return isShutDown;
    }

    public List<FactoidEntity> extract(String query)
            throws ExecutionException, CancellationException, InterruptedException {
        // Uses the current time as the reference date.
        return this.extract(query, new DateTime(), null);
    }

    public List<FactoidEntity> extract(String query, TimeZone timeZone)
            throws ExecutionException, CancellationException, InterruptedException {
        return this.extract(query, new DateTime(timeZone), timeZone, false);
    }

    public List<FactoidEntity> extract(String query, DateTime refDate)
            throws ExecutionException, CancellationException, InterruptedException {
        return this.extract(query, refDate, null);
    }

    public List<FactoidEntity> extract(String query, DateTime refDate, TimeZone timeZone)
            throws ExecutionException, CancellationException, InterruptedException {
        return this.extract(query, refDate, timeZone, false);
    }

    /**
     * Runs DucklingParser alone, without leveledParsers, the pool or filterEntity.
     */
    public List<FactoidEntity> extract(String query, Types.Context ctx, Types.Options opt){
        return DucklingParser.parse(query, ctx, opt).getFactoids();
    }

    public List<FactoidEntity> extract(String query, Types.Context ctx, Types.Options opt, String domain)
        throws ParseException {
        DomainAdapter domainAdapter = DomainAdapterFactory.getInstance(domain);
        // News and lottery queries get fixed time options in place of the caller's.
        if (domain.equals("news") || domain.equals("lottery")) {
            opt = opt.withTimeOptions(new TimeOptions(true, false, true, false));
        }
        List<FactoidEntity> factoidEntities = extract(query, ctx, opt);
        // The adapter takes the reference as a DateTime plus a TimeZone, built from the context
        // time to whole seconds and from its zone.
        LocalDateTime local_ref = ctx.referenceTime().toLocalDateTime();
        TimeZone t = TimeZone.getTimeZone(ctx.referenceTime().getZone());
        return domainAdapter.adapt(factoidEntities,
            new DateTime(
                local_ref.getYear(), local_ref.getMonthValue(), local_ref.getDayOfMonth(),
                local_ref.getHour(), local_ref.getMinute(), local_ref.getSecond()), t);
    }

    public List<FactoidEntity> extract(String query, DateTime refDate, TimeZone timeZone, boolean isDebug)
            throws ExecutionException, CancellationException, InterruptedException {
        // Set only by initParsers, so null means no init overload has run.
        if (leveledParsers == null) {
            throw new RuntimeException("FactoidExtractor is not initialized!");
        }
        // A new instance per call keeps the parse results of concurrent queries apart, while the
        // parsers and pool are shared.
        List<FactoidEntity> resultEntities = new ExtractInstance(query, refDate, entityTypes,
                leveledParsers, debugTool, threadPool, threadTimeOut).extract(isDebug);
        return filterEntity(resultEntities);
    }

    public List<FactoidEntity> extractAll(String query, DateTime refDate)
            throws ExecutionException, CancellationException, InterruptedException {
        return this.extractAll(query, refDate, false);
    }

    public List<FactoidEntity> extractAll(String query, DateTime refDate, boolean isDebug)
            throws ExecutionException, CancellationException, InterruptedException {
        if (leveledParsers == null) {
            throw new RuntimeException("FactoidExtractor is not initialized!");
        }
        return new ExtractInstance(query, refDate, entityTypes,
                leveledParsers, debugTool, threadPool, threadTimeOut).extract(isDebug);
    }

    public List<FactoidEntity> extract(String query, String domain)
            throws ExecutionException, CancellationException, InterruptedException, ParseException {
        return this.extract(query, domain, new DateTime(), null);
    }

    public List<FactoidEntity> extract(String query, String domain, DateTime refDate)
            throws ExecutionException, CancellationException, InterruptedException, ParseException {
        return this.extract(query, domain, refDate, null);
    }

    public List<FactoidEntity> extract(String query, String domain, TimeZone timeZone)
            throws ExecutionException, CancellationException, InterruptedException, ParseException {
        return this.extract(query, domain, new DateTime(timeZone), timeZone);
    }

    public List<FactoidEntity> extract(String query, String domain, DateTime refDate, TimeZone timeZone)
            throws ExecutionException, CancellationException, InterruptedException, ParseException {
        return this.extract(query, domain, refDate, timeZone, false);
    }

    public List<FactoidEntity> extract(String query, String domain, DateTime refDate, TimeZone timeZone, boolean isDebug)
            throws ExecutionException, CancellationException, InterruptedException, ParseException {
        List<FactoidEntity> factoidEntities = extract(query, refDate, timeZone, isDebug);
        DomainAdapter domainAdapter = DomainAdapterFactory.getInstance(domain);
        // Without an adapter for the domain, the filtered entities are returned unchanged.
        if (domainAdapter != null){
            return domainAdapter.adapt(factoidEntities, refDate, timeZone);
        } else{
            return factoidEntities;
        }
    }

    /**
     * Defaults to a private pool of 10 threads.
     */
    public void init() throws Exception {
        this.init(10);
    }

    /**
     * The pool must exist before any extract call. initParsers keeps entityTypes from an earlier
     * call or falls back to the defaults.
     */
    public void init(int nThread) throws Exception {
        initDebugTool();
        threadPool = Executors.newFixedThreadPool(nThread);
        useExternalThreadPool = false;
        initParsers();
    }

    public void init(int nThread, List<EntityType> entityTypes) throws Exception {
        initDebugTool();
        threadPool = Executors.newFixedThreadPool(nThread);
        useExternalThreadPool = false;
        this.entityTypes = entityTypes;
        initParsers();
    }

    /**
     * Adopts the caller's pool, which destroy will not shut down.
     */
    public void init(ExecutorService threadPool) throws Exception {
        initDebugTool();
        this.threadPool = threadPool;
        useExternalThreadPool = true;
        initParsers();
    }

    public void init(ExecutorService threadPool, List<EntityType> entityTypes) throws Exception {
        initDebugTool();
        this.threadPool = threadPool;
        useExternalThreadPool = true;
        this.entityTypes = entityTypes;
        initParsers();
    }

    List<List<Parser>> getLeveledParsers() {
        return leveledParsers;
    }

    /**
     * Sets the per-level timeout in milliseconds for later extract calls and for destroy.
     */
    public void setExecTimeOut(int nMilliSeconds) {
        threadTimeOut = nMilliSeconds;
    }
}
