/*
 * Turns an on-device query into a domain intention and then into a response, through one shared
 * singleton. init must run first: it builds one node per configured domain plus a separate
 * hot-query node in parallel, prepares the shared rewriter, encoder, arbitrator, general parser
 * and semantic rejection processor, and then maps event names to domains. solveIntention may take
 * a confident hot-query match directly. Otherwise frontProcess rewrites and encodes the query and
 * runs general parsing, arbitration and lookAndTalk side by side, and solveIntentionImpl fans the
 * query out to the chosen domain nodes and picks one intention. solveAnswer sends that intention
 * to its domain's provide, falls back to a default answer, and runs semantic rejection; solveEvent
 * routes device events by the event map, and release undoes init.
 */
package com.xiaomi.ai.edge.answer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Sets;
import com.xiaomi.ai.SemanticRejectionProcessor;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Event;
import com.xiaomi.ai.api.intent.DialogStatus;
import com.xiaomi.ai.api.intent.IntentUtils;
import com.xiaomi.ai.edge.arbitrator.Arbitrator;
import com.xiaomi.ai.edge.arbitrator.DefaultAnswer;
import com.xiaomi.ai.edge.common.model.EdgeAnswerInterfaceV4;
import com.xiaomi.ai.edge.common.model.EdgeArbitrator;
import com.xiaomi.ai.edge.common.model.EdgeDomainAbstractV4;
import com.xiaomi.ai.edge.common.model.EdgeGeneralParser;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgePreTrainedEncoder;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;
import com.xiaomi.ai.edge.common.model.EdgeRewrite;
import com.xiaomi.ai.edge.common.model.Inference;
import com.xiaomi.ai.edge.common.resource.Cache;
import com.xiaomi.ai.edge.common.resource.EdgeUpdatedResourceLoader;
import com.xiaomi.ai.edge.common.util.EdgeStringUtils;
import com.xiaomi.ai.edge.general.GeneralParser;
import com.xiaomi.ai.edge.hot.HotQueryFacade;
import com.xiaomi.ai.edge.init.ModelInitManager;
import com.xiaomi.ai.edge.model.EdgeRequestCallback;
import com.xiaomi.ai.edge.model.FrontProcessResult;
import com.xiaomi.ai.edge.model.Intention;
import com.xiaomi.ai.edge.preTrainedEncoder.PreTrainedEncoder;
import com.xiaomi.ai.edge.rewrite.Rewriter;
import com.xiaomi.ai.edge.strategy.MultiTurnStrategy;
import com.xiaomi.ai.edge.strategy.NluInterveneStrategy;
import com.xiaomi.ai.edge.strategy.OfflineDomainStrategy;
import com.xiaomi.ai.edge.util.ContextUtils;
import com.xiaomi.ai.entity.SemanticRejectionRequest;
import com.xiaomi.ai.entity.SemanticRejectionResponse;
import com.xiaomi.ai.nlp.factoid.duckling.DucklingParser;
import com.xiaomi.duckling.Types;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EdgeAnswerController {
    /**
     * Timeout handed to ParallelCompute for the init batch and the setInference batch.
     */
    public static final int INIT_TASK_TIMEOUT = 50000;
    /**
     * Timeout handed to ParallelCompute for the frontProcess batch and for the per-domain parse
     * batch in solveIntentionImpl.
     */
    public static final int INTENTION_TASK_TIMEOUT = 3000;
    public static final int REFRESH_DATA_TIMEOUT = 200;
    /**
     * Used in two ways: an ASR score below it makes solveIntentionImpl return null, and a domain
     * candidate must score strictly above it to be kept. For example, an ASR score of exactly 0.6
     * still parses, but a candidate scoring exactly 0.6 is dropped.
     */
    public static final double REJECT_CORE = 0.6;
    /**
     * A hot-query result scoring 0.99 or more skips the whole front process, while a domain
     * candidate must score strictly above 0.99 to end the parallel parse early. So a hot-query
     * result of exactly 0.99 is taken, but a domain candidate of exactly 0.99 does not end the
     * wait.
     */
    public static final double PICK_SCORE = 0.99;
    private static final Logger LOGGER = LoggerFactory.getLogger(EdgeAnswerController.class);
    public static final String FROM_EDGE_BUILD = "from_edge_build";
    /**
     * Gates both initializing the rejection processor in init and running it in solveAnswer. If it
     * is turned on after init, process runs on a processor whose initEdge was never called.
     */
    public static boolean useRejection = true;
    /**
     * When false, solveIntention never consults the hot-query node and always runs the front
     * process.
     */
    public static boolean usePreRule = true;
    /**
     * Shared by every caller. It is initialized in init only when useRejection is set, but release
     * always releases it.
     */
    private static final SemanticRejectionProcessor semanticRejectionProcessor = new SemanticRejectionProcessor();

    /**
     * Holder class idiom: the JVM creates the instance on the first getInstance call, and class
     * loading makes that creation happen once.
     */
    private static class SingleInstanceHolder {
        private static final EdgeAnswerController instance = new EdgeAnswerController();
    }

    /**
     * Init tasks add to this list concurrently, so a copy-on-write list is used. Its order is the
     * order in which those tasks reached add, and solveAnswer takes the first node whose domain
     * matches.
     */
    private final List<EdgeAnswerNode> domainModelList = new CopyOnWriteArrayList<>();
    /**
     * Maps an event's full name to the domains that support it, in domainModelList order. It is
     * rebuilt on init's own thread only after every init task has finished.
     */
    private final Map<String, List<String>> mEventMap = new HashMap<>();

    /**
     * Replaces the response's answer with a fresh node. Both text and intention.query come from
     * the query as it stands on requestFields, which frontProcess may already have replaced with
     * the rewritten query. The action fields are always left empty.
     */
    private void completeAnswer(Intention intention, EdgeResponse edgeResponse, EdgeRequestProps requestFields) {

        //给answer中add intention

        ObjectMapper objectMapper = APIUtils.getObjectMapper();
        ObjectNode answer = objectMapper.createObjectNode();
        answer.put("domain",intention.getDomain());
        answer.put("action","");
        answer.put("text",requestFields.getQuery());
        ObjectNode intentNode = objectMapper.createObjectNode();
        intentNode.put("query",requestFields.getQuery());
        intentNode.put("domain",intention.getDomain());
        intentNode.put("score",intention.getScore());
        intentNode.put("action","");
        answer.set("intention",intentNode);
        edgeResponse.setAnswer(answer);
    }

    /**
     * Builds a new track object in three passes: the domain's own track, then the front-process
     * keys (Rewrite, PreTrain, Arbitrate, GeneralParse, lookAndTalk), then trackIntention's track.
     * A later pass overwrites a same-named key from an earlier one, so a domain track key
     * "Rewrite" is replaced by the front-process one. The intention's origin intention and its
     * track must be non-null; only the third source is null-checked.
     */
    private void completeTrack(FrontProcessResult frontProcessResult,Intention intention,Intention trackIntention){
        //track信息补全
        ObjectNode currentTrack = APIUtils.getObjectMapper().createObjectNode();
        JsonNode popTrack = intention.getOriginIntention().getTrackInfo();
        Iterator<String> iterator = popTrack.fieldNames();
        while(iterator.hasNext()){
            String next = iterator.next();
            currentTrack.put(next,popTrack.get(next));
        }

        //add join and rewrite track
        ObjectNode joinTrack = frontProcessResult.getTrackInfo();
        Iterator<String> joinTrackIterator = joinTrack.fieldNames();
        while(joinTrackIterator.hasNext()){
            String next = joinTrackIterator.next();
            currentTrack.put(next,joinTrack.get(next));
        }

        if(trackIntention != null && trackIntention.getOriginIntention() != null && trackIntention.getOriginIntention().getTrackInfo() != null){
            //add parse in default track
            JsonNode otherTrack = trackIntention.getOriginIntention().getTrackInfo();
            Iterator<String> otherTrackIterator = trackIntention.getOriginIntention().getTrackInfo().fieldNames();
            while(otherTrackIterator.hasNext()){
                String next = otherTrackIterator.next();
                currentTrack.put(next,otherTrack.get(next));
            }
        }
        // The merged object replaces the old track instead of being merged into it, so earlier
        // references to the old track no longer see the combined keys.
        intention.getOriginIntention().setTrackInfo(currentTrack);
    }

    /**
     * Mutates requestFields as it goes: it may replace the query, and it sets the embedding, the
     * general intents and the lookAndTalk intents. Everything later in solveIntention reads those
     * updated fields.
     */
    private FrontProcessResult frontProcess(EdgeRequestProps requestFields){

        LOGGER.info("start front process!");
        FrontProcessResult frontProcessResult = new FrontProcessResult();
        //创建track信息
        ObjectMapper objectMapper = APIUtils.getObjectMapper();
        ObjectNode track = objectMapper.createObjectNode();
        frontProcessResult.setTrackInfo(track);

        //rewrite

        EdgeRewrite.Result r = Rewriter.getInstance().rewrite(requestFields);
        // The rewrite is applied, and its track recorded, only when the rewriter returned a
        // non-null query. Otherwise the original query and no Rewrite key remain.
        if(r!=null && r.getQuery() !=null) {
            requestFields.setQuery(r.getQuery());
            track.set("Rewrite",r.getTrackInfo());
        }

        //pretrainedEncoder

        EdgePreTrainedEncoder.Result p = PreTrainedEncoder.getInstance().encode(requestFields);
        requestFields.setEmbedding(p.getEmbeddings());
        track.set("PreTrain",p.getTrackInfo());

        LOGGER.info("get {} result {} ","PreTrain",p.getEmbeddings());
        LOGGER.info("get {} track {} ","PreTrain",p.getTrackInfo());

        //并行执行三个模块
        ParallelCompute parallelCompute = new ParallelCompute<>(INTENTION_TASK_TIMEOUT);

        // A parser failure is logged and becomes null, which matches none of the instanceof
        // branches below and so is simply skipped.
        parallelCompute.appendTask(() -> {
            try {
                return GeneralParser.getInstance().parse(requestFields);
            }catch(Exception e){
                LOGGER.info("frontProcess GeneralParser exception ",e);
            }
            return null;
        });

        // If arbitration throws, the fallback result lists every configured domain, so
        // solveIntentionImpl then tries all of them instead of none.
        parallelCompute.appendTask(() ->{
            try{
                return Arbitrator.getInstance().arbitrator(requestFields);
            }catch (Exception e){
                LOGGER.info("frontProcess Arbitrator exception ",e);
                EdgeArbitrator.Result fallback = new EdgeArbitrator.Result();
                fallback.setDomains(Domains.domains());
                return fallback;
            }

        });

        // The lookAndTalk task is added only when that domain is configured. Without it,
        // getLookAndTalkIntention stays unset and solveIntention treats lookAndTalk as not hit.
        if(Domains.domains().contains("lookAndTalk")) {
            parallelCompute.appendTask(() -> {

                try {
                    EdgeAnswerInterfaceV4 instance = Domains.getDomainInstance("lookAndTalk");
                    if(instance != null){
                        return instance.parse(requestFields);
                    }
                }catch(Exception e){
                    LOGGER.info("frontProcess LookAndTalk exception ",e);
                }

                return null;
            });
        }

        //获取结果

        List results = parallelCompute.getResults();

        LOGGER.info("frontProcess get result size {}",results);


        // Each recognised result type copies its payload onto requestFields or frontProcessResult
        // and records its track under a fixed key. An arbitrator result is the only source of
        // getArbitratorResult, which solveIntention then reads.
        for(Object result:results){
            if(result instanceof EdgeArbitrator.Result){
                EdgeArbitrator.Result arbitratorResult = (EdgeArbitrator.Result) result;
                List<String> domains = arbitratorResult.getDomains();
                track.set("Arbitrate",arbitratorResult.getTrackInfo());

                LOGGER.info("arbitrator result: "+domains);
                LOGGER.info("arbitrator result: "+arbitratorResult.getTrackInfo());
                frontProcessResult.setArbitratorResult(arbitratorResult);
            }else if(result instanceof EdgeGeneralParser.Result){
                EdgeGeneralParser.Result generalResult = (EdgeGeneralParser.Result) result;
                requestFields.setGeneralIR(generalResult.getIntentsWithRelation());
                LOGGER.info("general result {}",requestFields.getGeneralIR());
                track.set("GeneralParse",generalResult.getTrackInfo());
            }else if(result instanceof EdgeIntention){
                EdgeIntention lookAndTalkIntention = (EdgeIntention) result;
                requestFields.setLookAndTalkIR(lookAndTalkIntention.getIntentsWithRelation());
                track.set("lookAndTalk",lookAndTalkIntention.getTrackInfo());
                frontProcessResult.setLookAndTalkIntention(lookAndTalkIntention);
            }

        }

        LOGGER.info("finish front process! ");
        // Carries the mutated request forward; solveIntention passes this object, not its own
        // argument, to solveIntentionImpl.
        frontProcessResult.setRequest(requestFields);
        return frontProcessResult;
    }

    /**
     * Renders the full stack trace as text for the exception_trace track field, which is used by
     * both solveAnswer and EdgeAnswerNode.parse.
     */
    private static String getTraceString(Exception e){
        final StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }

    /**
     *  pre init DucklingParser by parsing a sample query
     */
    private static void initDuckling() {
        // Restricts the warm-up to the duration, time and numeral dimensions. The parse result is
        // discarded, so only the side effect of loading the parser matters.
        String[] tags = {"duration", "time", "numeral"};
        Set<String> tagSet = Sets.newHashSetWithExpectedSize(3);
        Collections.addAll(tagSet, tags);
        Types.Options options = new Types.Options(tagSet, false);
        DucklingParser.parse("明天天气", new Types.Context(ZonedDateTime.now(), Locale.CHINA), options);
    }

    /**
     * The context class loader is set here and again inside every task, because the tasks may run
     * on threads other than the caller's. getResults blocks until the batch ends, and the event
     * map is built only afterwards, so it sees just the nodes that were added by then.
     */
    public void init() {
        Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());

        ParallelCompute<Void> initCompute = new ParallelCompute<>(INIT_TASK_TIMEOUT);
        initCompute.appendTask(() -> {
            long beginTime = System.currentTimeMillis();
            Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
            initDuckling();

            LOGGER.info("<perf-time> <nlp edge get instance - {}> : {}", "Duckling",
                    (System.currentTimeMillis() - beginTime));
            return null;
        });
        // One task per configured domain. Each task captures its own loop value of domain.
        for (String domain : Domains.domains()) {
            initCompute.appendTask(() -> {
                long beginTime = System.currentTimeMillis();
                Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
                EdgeDomainAbstractV4 edgeDomain = Domains.getDomainInstance(domain);
                // A domain whose class is not in the build gets no node.
                if (edgeDomain == null) {
                    return null;
                }
                // The node is added before initEdge runs, so it is already in the list while
                // initEdge is still running, and it stays there if initEdge throws.
                domainModelList.add(new EdgeAnswerNode(edgeDomain, Domains.getStrategy(domain)));
                edgeDomain.initEdge();
                LOGGER.info("<perf-time> <nlp edge get instance - {}> : {}", domain, (System.currentTimeMillis() - beginTime));
                return null;
            });
        }

        // The hot-query domain is kept apart from domainModelList, so it never takes part in the
        // fan-out in solveIntentionImpl or in event routing. Its data is loaded from the bundled
        // resource after initEdge.
        initCompute.appendTask(() ->{
            long beginTime = System.currentTimeMillis();
            Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
            EdgeDomainAbstractV4 edgeDomain = Domains.getDomainInstance("LOCAL_HOT_QUERY");
            hotQueryAnswer = new EdgeAnswerNode(edgeDomain, Domains.getStrategy("LOCAL_HOT_QUERY"));
            edgeDomain.initEdge();

            HotQueryFacade.InitData initData = new HotQueryFacade.InitData();
            initData.setResourceName("hotquery/hot_query_json_v3.json",null);
            edgeDomain.setData(initData);
            LOGGER.info("<perf-time> <nlp edge get instance - {}> : {}", "LOCAL_HOT_QUERY", (System.currentTimeMillis() - beginTime));
            return null;
        });

        initCompute.appendTask(() ->{
            long beginTime = System.currentTimeMillis();
            Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
            Arbitrator.getInstance().initEdge();
            LOGGER.info("<perf-time> <nlp edge get instance - {}> : {}", "Arbitrate",(System.currentTimeMillis() - beginTime));
            return null;
        });

        initCompute.appendTask(() ->{
            long beginTime = System.currentTimeMillis();
            Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
            GeneralParser.getInstance().initEdge();
            LOGGER.info("<perf-time> <nlp edge get instance - {}> : {}", "GeneralParse",(System.currentTimeMillis() - beginTime));
            return null;
        });

        initCompute.appendTask(() ->{
            long beginTime = System.currentTimeMillis();
            Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
            Rewriter.getInstance().initEdge();
            LOGGER.info("<perf-time> <nlp edge get instance - {}> : {}", "Rewrite",(System.currentTimeMillis() - beginTime));
            return null;
        });

        initCompute.appendTask(() ->{
            long beginTime = System.currentTimeMillis();
            Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
            PreTrainedEncoder.getInstance().initEdge();
            LOGGER.info("<perf-time> <nlp edge get instance - {}> : {}", "PreTrain",(System.currentTimeMillis() - beginTime));
            return null;
        });

        // Skipped when rejection is off, which matches solveAnswer skipping the processor in that
        // case.
        if(useRejection) {
            initCompute.appendTask(() -> {
                long beginTime = System.currentTimeMillis();
                Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
                semanticRejectionProcessor.initEdge();
                LOGGER.info("<perf-time> <nlp edge get instance - {}> : {}", "Rejection",(System.currentTimeMillis() - beginTime));
                return null;
            });
        }

        initCompute.getResults();

        // build mEventMap
        mEventMap.clear();
        for(EdgeAnswerNode node: domainModelList){
            List<String> events = node.getEdgeDomain().getSupportedEvent();
            String domain = node.getEdgeDomain().getDomain();
            for(String event: events){
                mEventMap.computeIfAbsent(event, key -> new ArrayList<>()).add(domain);
            }
        }
        LOGGER.info("nlp eventMap {}", mEventMap);
    }

    /**
     * Every call here is made only for its side effects; all return values are discarded. The JSGF
     * zip resource is resolved only for domains that report a zip path.
     */
    public void preLoad() {
        APIUtils.getObjectMapper();
        IntentUtils.getObjectMapper();

        Cache.getJavaCache();
        Cache.getScalaCache().copy(new Object());

        for (String domain : Domains.domains()) {
            String zipPath = Domains.getJsgfZipPath(domain);

            if (zipPath != null) {
                EdgeUpdatedResourceLoader.getResourceUri("", zipPath);
            }
        }
    }

    /**
     * Each release is wrapped in its own try, so one failing component does not stop the rest. The
     * rejection processor release is not wrapped, so an exception there propagates and skips the
     * final mEventMap.clear.
     */
    public void release() {

        for (EdgeAnswerNode node : domainModelList) {
            LOGGER.info("try release domain {}", node.getEdgeDomain().getDomain());
            try {
                node.getEdgeDomain().release();
            } catch (Exception e) {
                LOGGER.info("release occur exception", e);
            }
        }
        domainModelList.clear();

        try {
            hotQueryAnswer.getEdgeDomain().release();
        } catch (Exception e) {
            LOGGER.info("release occur exception", e);
        }

        try {
            Arbitrator.getInstance().release();
        } catch (Exception e) {
            LOGGER.info("release occur exception", e);
        }

        try {
            GeneralParser.getInstance().release();
        } catch (Exception e) {
            LOGGER.info("release occur exception", e);
        }

        try {
            Rewriter.getInstance().release();
        } catch (Exception e) {
            LOGGER.info("release occur exception", e);
        }

        try {
            PreTrainedEncoder.getInstance().release();
        } catch (Exception e) {
            LOGGER.info("release occur exception", e);
        }

        try {
            releaseDuckling();
        } catch (Exception e) {
            LOGGER.info("release occur exception", e);
        }

        semanticRejectionProcessor.release();
        mEventMap.clear();
    }

    /**
     * Set by an init task. It is read without a null check by solveIntention's pre-rule and by
     * solveAnswer for LOCAL_HOT_QUERY, so both depend on init having run.
     */
    private EdgeAnswerNode hotQueryAnswer;

    /**
     * Domain nodes get the inference handle in parallel tasks, while the arbitrator and encoder
     * get it on the calling thread; getResults then waits for the domain tasks. The hot-query node
     * is not given the handle.
     */
    public void setInference(Inference iface) {
        ParallelCompute<Void> compute = new ParallelCompute<>(EdgeAnswerController.INIT_TASK_TIMEOUT);
        for (EdgeAnswerNode node : domainModelList) {
            compute.appendTask(() -> {
                long beginTime = System.currentTimeMillis();
                node.getEdgeDomain().setInference(iface);
                LOGGER.info("<perf-time> <nlp edge set inference - {}> : {}", node.getEdgeDomain().getDomain(),
                        (System.currentTimeMillis() - beginTime));
                return null;
            });
        }
        Arbitrator.getInstance().setInference(iface);
        PreTrainedEncoder.getInstance().setInference(iface);
        compute.getResults();
    }

    /**
     * The domain is chosen by EdgeAnswerControllerHelper.parseDomain, called with an empty list.
     * LOCAL_HOT_QUERY goes to the separate hot-query node, and any other domain is matched against
     * domain nodes ignoring case. If provide throws, the method returns at once with an empty
     * instruction list and the trace, which skips the default answer, rejection and
     * completeAnswer.
     */
    public EdgeResponse solveAnswer(Intention intention, EdgeRequestProps requestFields) {
        if (requestFields.getRequestEnv() == null) {
            requestFields.setRequestEnv(new EdgeRequestEnv());
        }

        String realDomain = EdgeAnswerControllerHelper.parseDomain(intention, Collections.emptyList());

        EdgeResponse edgeResponse = null;
        try {
            long beginTime = System.currentTimeMillis();

            if(!"LOCAL_HOT_QUERY".equals(realDomain)) {

                EdgeAnswerNode foundNode = null;
                for (EdgeAnswerNode node : domainModelList) {
                    if (node.edgeDomain != null && node.edgeDomain.getDomain().equalsIgnoreCase(realDomain)) {
                        foundNode = node;
                        break;
                    }
                }

                if (foundNode != null) {
                    edgeResponse = foundNode.edgeDomain.provide(intention.getOriginIntention(), requestFields);
                }
            }else{
                edgeResponse = hotQueryAnswer.getEdgeDomain().provide(intention.getOriginIntention(), requestFields);
            }

            // provide_time is recorded only when the track is an ObjectNode. A missing track is
            // first replaced by an empty object so that the time can be added.
            if (edgeResponse != null) {
                JsonNode trackInfo = edgeResponse.getTrackInfo();
                if (trackInfo == null) {
                    trackInfo = APIUtils.getObjectMapper().createObjectNode();
                    edgeResponse.setTrackInfo(trackInfo);
                }

                if (trackInfo instanceof ObjectNode) {
                    ((ObjectNode)trackInfo).put("provide_time", (System.currentTimeMillis() - beginTime));
                }
            }
        } catch (Exception e) {
            LOGGER.warn("solveAnswerV3 fail", e);
            String traceStr = getTraceString(e);
            ObjectNode trackInfo = APIUtils.getObjectMapper().createObjectNode();
            trackInfo.put("exception_trace", traceStr);
            edgeResponse = new EdgeResponse();
            edgeResponse.setTrackInfo(trackInfo);
            edgeResponse.setInstructionList(Collections.emptyList());
            e.printStackTrace();
            return edgeResponse;
        }

        // The default answer is used only when no node produced a response and the intention's
        // domain is exactly "default". It is built from the arbitrator result carried on the
        // intention.
        if(edgeResponse == null && Objects.equals(intention.getDomain(),"default") ){
            edgeResponse = DefaultAnswer.provide(intention.getArbitratorResult(),requestFields);
        }

        // A response without an instruction list is treated as a failure, and null is returned.
        if (edgeResponse != null && edgeResponse.getInstructionList() != null) {
            LOGGER.info("solveAnswerV3 " + edgeResponse.getInstructionList());

            // The processor may replace the response held inside the request, so completeAnswer
            // runs on, and the method returns, request.getEdgeResponse() instead of the local
            // variable. The rejection type is only logged.
            if (useRejection) {
                // semantic rejection
                SemanticRejectionRequest request = new SemanticRejectionRequest();
                request.setEdgeIntention(intention.getOriginIntention());
                request.setEdgeRequestProps(requestFields);
                request.setEdgeResponse(edgeResponse);
                SemanticRejectionResponse process = semanticRejectionProcessor.process(request);

                completeAnswer(intention,request.getEdgeResponse(),requestFields);

                LOGGER.info("rejection result: {}", process.getRejectionType());
                return request.getEdgeResponse();
            }
            completeAnswer(intention,edgeResponse,requestFields);
            return edgeResponse;
        } else {
            LOGGER.info("solveAnswerV3 fail");
            return null;
        }
    }

    // dispatch the event to the domain registered for it in mEventMap
    public EdgeResponse solveEvent(Event<?> event, EdgeRequestProps requestFields){
        // When several domains share the event, the one matching the latest context intention's
        // domain is chosen. If none of them matches, realDomain stays empty, no node matches, and
        // null is returned after a warning. Node matching here is case-sensitive, unlike in
        // solveAnswer.
        if (requestFields.getRequestEnv() == null) {
            requestFields.setRequestEnv(new EdgeRequestEnv());
        }
        String eventName = event.getFullName();
        List<String> domains = mEventMap.get(eventName);
        if(domains == null || domains.isEmpty()){
            return null;
        }

        String realDomain = "";
        if(domains.size() == 1){
            realDomain = domains.get(0);
        } else {
            // get latest intention
            try {
                com.xiaomi.ai.api.intent.Intention latest = ContextUtils.getLatestIRelation(requestFields.getContexts());
                String domain = latest.getInfo().getDomain();
                if(domains.contains(domain)){
                    realDomain = domain;
                }
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }

        for(EdgeAnswerNode node: domainModelList){
            if(node.getEdgeDomain().getDomain().equals(realDomain)){
                return node.getEdgeDomain().handleEvent(event,requestFields);
            }
        }

        LOGGER.warn("slove event don't match domain ");
        return null;
    }

    /**
     * A hot-query result scoring 0.99 or more is returned without any front process or
     * completeTrack. Otherwise an ongoing dialog (status PROCESSING) pins realDomain, and a
     * lookAndTalk intention counts only when its score is exactly 1. The lookAndTalk and
     * default-parse returns leave out the parse cost and the ASR-confidence flag that the final
     * path sets.
     */
    public Intention solveIntention(EdgeRequestProps requestFields, EdgeRequestCallback requestCallback) {
        long startParseTime = System.currentTimeMillis();
        if (requestFields.getRequestEnv() == null) {
            requestFields.setRequestEnv(new EdgeRequestEnv());
        }

        Intention result = null;
        if(usePreRule){
            if(hotQueryAnswer.offlineDomainStrategy.acceptAsrResult(requestFields)) {
                result = hotQueryAnswer.parse(requestFields);
            }
        }

        if(result==null || result.getScore()<PICK_SCORE){
            //do front
            FrontProcessResult frontProcessResult = frontProcess(requestFields);

            com.xiaomi.ai.api.intent.Intention trackIntention = null;
            try{
                trackIntention = ContextUtils.getLatestIRelation(requestFields.getContexts());
            }catch (Exception e){
                LOGGER.warn("get latest intention from context session failed.", e);
            }
            boolean validLookAndTalk = frontProcessResult.getLookAndTalkIntention()!=null && frontProcessResult.getLookAndTalkIntention().getScore() == 1;

            String realDomain = null;
            if (trackIntention != null && trackIntention.getInfo().getDialogStatus() == DialogStatus.PROCESSING) {
                realDomain = trackIntention.getInfo().getDomain();
            }

            // With no ongoing dialog, a valid lookAndTalk intention wins before any domain
            // parsing. Its track is created first, because completeTrack needs a non-null track.
            if(validLookAndTalk && realDomain == null){
                //lookandtalk hit
                if(frontProcessResult.getLookAndTalkIntention().getTrackInfo() == null){
                    frontProcessResult.getLookAndTalkIntention().setTrackInfo(APIUtils.getObjectMapper().createObjectNode());
                }

                Intention intention = new Intention();
                intention.setOriginIntention(frontProcessResult.getLookAndTalkIntention());
                completeTrack(frontProcessResult,intention,null);
                return intention;
            }

            result = solveIntentionImpl(frontProcessResult.getRequest(), frontProcessResult.getArbitratorResult().getDomains(), trackIntention);

            // During a dialog, lookAndTalk still wins whenever the parsed domain differs from the
            // dialog's domain. It is returned without completeTrack.
            if(validLookAndTalk && (result==null || !Objects.equals(result.getDomain(),realDomain))){
                Intention intention = new Intention();
                intention.setOriginIntention(frontProcessResult.getLookAndTalkIntention());
                return intention;
            }else if(result==null || result.getScore() == 0 ){
                Intention defaultParse = DefaultAnswer.parse(frontProcessResult);
                completeTrack(frontProcessResult,defaultParse,result);

                return defaultParse;
            }
            completeTrack(frontProcessResult,result,null);
        }

        // A result counts as fully confident only when the ASR score is strictly above 0.999.
        boolean asrIsFullConfident = requestFields.getAsrScore() > 0.999 ? true: false;
        long duration = System.currentTimeMillis() - startParseTime;
        result.setParseCost(duration);
        result.setAsrIsFullConfident(asrIsFullConfident);
        return result;
    }


    /**
     * A domain node runs when its strategy accepts the ASR result and its domain was either chosen
     * by the arbitrator or matches the previous turn's domain. Every returned track is stored
     * under its domain name, including tracks of candidates below the threshold. That combined
     * track replaces the track of whatever intention is picked.
     */
    private Intention solveIntentionImpl(EdgeRequestProps requestFields, List<String> selectedDomains, com.xiaomi.ai.api.intent.Intention intention) {
        String query = requestFields.getQuery();
        double asrScore = requestFields.getAsrScore();
        if (EdgeStringUtils.isEmpty(query) || asrScore < EdgeAnswerController.REJECT_CORE) {
            return null;
        }

        ObjectMapper objectMapper = IntentUtils.objectMapper;
        ObjectNode trackInfo = objectMapper.createObjectNode();

        ParallelCompute<Intention> parallelCompute = new ParallelCompute<>(INTENTION_TASK_TIMEOUT);
        // The early return applies only when there is no previous turn. With one, every candidate
        // is collected so that the multi-turn sort below can weigh them.
        if (intention == null) {
            parallelCompute.setEarlyReturn(
                    candidate -> candidate != null && candidate.getScore() > EdgeAnswerController.PICK_SCORE);
        }

        for (EdgeAnswerNode model : domainModelList) {
            if (model == null) {
                continue;
            }

            if (model.offlineDomainStrategy.acceptAsrResult(requestFields) && model.edgeDomain != null) {
                String curDomain = model.edgeDomain.getDomain();

                boolean inSelectedDomains = selectedDomains.contains(curDomain);

                boolean sameWithLast = intention != null && Objects.equals(curDomain, intention.getInfo().getDomain());
                if (inSelectedDomains || sameWithLast) {
                    parallelCompute.appendTask(() -> model.parse(requestFields));
                }
            }
        }

        List<Intention> intentions = parallelCompute.getResults();
        List<Intention> validParseResults = new ArrayList<>();
        // For example, with candidates A at 0.7 and B at 0.5, both tracks are recorded but only A
        // goes on to sorting and intervention.
        for (Intention curIntention : intentions) {
            if (curIntention == null) {
                continue;
            }

            if(curIntention.getOriginIntention() != null && curIntention.getOriginIntention().getTrackInfo() != null){
                trackInfo.set(curIntention.getDomain(),curIntention.getOriginIntention().getTrackInfo());
            }


            if (curIntention.getScore() > EdgeAnswerController.REJECT_CORE) {
                validParseResults.add(curIntention);
            }
        }

        //----------------MultiTurn-----------------
        MultiTurnStrategy.getInstance().sortByDialogStatus(validParseResults, intention);

        //------------------nlu_interven--------------

        Intention result = NluInterveneStrategy.getInstance().checkQueryDomainRule(query, validParseResults);
        // When intervention picks nothing, a placeholder with domain "track" and score 0 carries
        // the combined track, which solveIntention turns into a default parse.
        if(result != null && result.getOriginIntention() != null){
            result.getOriginIntention().setTrackInfo(trackInfo);
        }else{
            result = new Intention();
            result.setOriginIntention(new EdgeIntention());
            result.getOriginIntention().setTrackInfo(trackInfo);
            result.getOriginIntention().setDomain("track");
            result.getOriginIntention().setScore(0);
        }

        return result;
    }

    /**
     * Waits only for the phonecall domain (matched ignoring case), handing ModelInitManager 10000
     * as its wait bound.
     */
    private void waitInitDataIfNeed(String domain) {
        if (domain.equalsIgnoreCase("phonecall")) {
            ModelInitManager.waitPhoneCallDataInit(10000);
        }
    }

    private static void releaseDuckling() {
        DucklingParser.release();
    }

    /**
     * Every call returns the same instance. Callers must still run init before parsing.
     */
    public static EdgeAnswerController getInstance() {
        return SingleInstanceHolder.instance;
    }

    private EdgeAnswerController() {
    }

    /**
     * Returns the live list, so callers see nodes added by init and the clearing done by release.
     */
    public List<EdgeAnswerNode> getDomainModelList() {
        return domainModelList;
    }

    /**
     * Returns the map's live key view, which changes when init rebuilds the map or release clears
     * it.
     */
    public Set<String> getSupportedEvent(){
        return mEventMap.keySet();
    }

    /**
     * Pairs a domain with its offline strategy. The strategy decides through acceptAsrResult
     * whether the domain runs at all, and it post-processes every successful parse.
     */
    public static class EdgeAnswerNode {
        private final EdgeDomainAbstractV4 edgeDomain;
        private final OfflineDomainStrategy offlineDomainStrategy;

        EdgeAnswerNode(EdgeDomainAbstractV4 edgeDomain, OfflineDomainStrategy offlineDomainStrategy) {
            this.edgeDomain = edgeDomain;
            this.offlineDomainStrategy = offlineDomainStrategy;
        }

        /**
         * Never lets a domain exception escape. A failure, including a null intention from the
         * domain, becomes a score-0 intention carrying the domain name and the stack trace, so
         * solveIntentionImpl drops it by score but keeps its track.
         */
        public Intention parse(EdgeRequestProps requestFields) {
            Intention intention = new Intention();
            try {
                long beginTime = System.currentTimeMillis();
                EdgeIntention edgeIntention = edgeDomain.parse(requestFields);
                //设置parse时间在track中
                JsonNode trackInfo = edgeIntention.getTrackInfo();
                if (trackInfo == null) {
                    trackInfo = APIUtils.getObjectMapper().createObjectNode();
                    edgeIntention.setTrackInfo(trackInfo);
                }

                if (trackInfo instanceof ObjectNode) {
                    ((ObjectNode)trackInfo).put("parse_time", (System.currentTimeMillis() - beginTime));
                }

                intention.setOriginIntention(edgeIntention);
                // Runs only after the origin intention is set, so the strategy can read or adjust
                // the domain's result.
                offlineDomainStrategy.postProcessOfIntention(intention, requestFields);
            } catch (Exception e) {
                EdgeIntention edgeIntention = new EdgeIntention();
                edgeIntention.setDomain(edgeDomain.getDomain());
                edgeIntention.setScore(0);
                String traceStr = getTraceString(e);
                ObjectNode trackInfo = APIUtils.getObjectMapper().createObjectNode();
                trackInfo.put("exception_trace", traceStr);
                edgeIntention.setTrackInfo(trackInfo);

                intention.setOriginIntention(edgeIntention);
                LOGGER.error("fail to parse query in domain: {} error：{}", edgeDomain.getDomain(), e);
            }
            LOGGER.info("get intention in {} result : {}", edgeDomain.getDomain(), intention);
            return intention;
        }

        public EdgeDomainAbstractV4 getEdgeDomain() {
            return edgeDomain;
        }

        public OfflineDomainStrategy getOfflineDomainStrategy() {
            return offlineDomainStrategy;
        }
    }
}
