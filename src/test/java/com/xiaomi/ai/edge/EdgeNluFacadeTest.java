package com.xiaomi.ai.edge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xiaomi.ai.api.SpeechRecognizer;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.intent.IntentUtils;
import com.xiaomi.ai.edge.answer.Domains;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;
import com.xiaomi.ai.edge.common.resource.Config;
import com.xiaomi.ai.edge.hot.HotQueryFacade;
import com.xiaomi.ai.edge.model.EdgeAsrDataCategory;
import com.xiaomi.ai.edge.model.EdgeModelInitData;
import com.xiaomi.ai.edge.model.Intention;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The NLU core's jobs through its facade, as the speech engine's NlpEngine calls it: init, then
 * solveIntention and solveAnswer for a query.
 */
public class EdgeNluFacadeTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static final EdgeNluFacade facade = EdgeNluFacade.getInstance();

    @BeforeClass
    public static void init() throws Exception {
        Config.setExtractPath(folder.newFolder("nlp").getPath());
        Config.setCachePath(folder.newFolder("objectCache"));
        Config.setUseCache(true);
        facade.initEdge();
    }

    @AfterClass
    public static void restoreDefaultPaths() {
        Config.setExtractPath("data");
        Config.setCachePath(new File("data/seriaCache"));
    }

    private static EdgeRequestProps request(String query) {
        EdgeRequestProps props = new EdgeRequestProps();
        props.setRequestEnv(new EdgeRequestEnv());
        props.setAsrScore(1d);
        props.setQuery(query);
        return props;
    }

    private static List<String> names(EdgeResponse response) {
        return response.getInstructionList().stream().map(Instruction::getFullName).collect(Collectors.toList());
    }

    // Preload warms the caches, exclude drops a domain, release empties the core and init
    // brings it back.
    @Test
    public void initPreloadExcludeRelease() {
        facade.preLoad();
        facade.excludeDomain(Domains.MAP_APP);
        assertFalse(Domains.domains().contains(Domains.MAP_APP));

        facade.release();
        assertTrue(facade.getSupportedEvent().isEmpty());
        Intention released = facade.solveIntention(request("你好"));
        assertFalse("LOCAL_HOT_QUERY".equals(released == null ? null : released.getDomain()));
        facade.initEdge();
        Intention intention = facade.solveIntention(request("你好"));
        assertEquals("LOCAL_HOT_QUERY", intention.getDomain());
    }

    // The per-user data is applied, cached, and a refresh applies only what changed.
    @Test
    public void userDataLoadedCachedAndRefreshed() throws Exception {
        File hot = folder.newFile("hot_query_json_v3.json");
        Files.write(hot.toPath(), ("在吗\t{\"instructions\":[{\"header\":{\"namespace\":\"SpeechSynthesizer\",\"name\":\"Speak\",\"id\":\"1\"},"
                + "\"payload\":{\"text\":\"我在\"}}],\"answer\":[{\"text\":\"我在\"}]}\n").getBytes(StandardCharsets.UTF_8));
        EdgeModelInitData data = new EdgeModelInitData();
        data.setContactsData(new String[] {"妈妈", "张三"});
        HotQueryFacade.InitData hotData = new HotQueryFacade.InitData();
        hotData.setFilePath(hot.getPath());
        data.setHotQueryResource(hotData);

        assertTrue(facade.loadModelByData(data));
        assertEquals("LOCAL_HOT_QUERY", facade.solveIntention(request("在吗")).getDomain());
        // the load writes its cache entry in the background
        for (int i = 0; i < 100 && EdgeModelInitData.getCacheData().getData("phonecall") == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("张三", ((String[]) EdgeModelInitData.getCacheData().getData("phonecall"))[1]);

        EdgeModelInitData refreshed = new EdgeModelInitData();
        refreshed.setContactsData(new String[] {"妈妈", "李四"});
        assertTrue(facade.refreshDomainData(refreshed));
        String[] cached = (String[]) EdgeModelInitData.getCacheData().getData("phonecall");
        assertEquals("李四", cached[1]);

        // back to the bundled hot queries for the other tests
        HotQueryFacade.InitData bundled = new HotQueryFacade.InitData();
        bundled.setResourceName("hotquery/hot_query_json_v3.json", null);
        HotQueryFacade.getInstance().setData(bundled);
    }

    // A hot query answers at once with its stored instructions.
    @Test
    public void hotQuery() {
        EdgeRequestProps props = request("你好");
        Intention intention = facade.solveIntention(props);
        assertEquals("LOCAL_HOT_QUERY", intention.getDomain());
        EdgeResponse response = facade.solveAnswer(intention, props);
        assertEquals(List.of("Template.Toast", "SpeechSynthesizer.Speak"), names(response));
        assertEquals(200, response.getStatus().getCode());
    }

    // The rewrite pair replaces the query before it is understood.
    @Test
    public void rewrittenQuery() {
        EdgeRequestProps props = request("放首歌！");
        Intention intention = facade.solveIntention(props);
        assertEquals("播放音乐", props.getQuery());
        assertEquals("播放音乐", intention.getOriginIntention().getTrackInfo().get("Rewrite").get("rewrite_infos").get("rewrite_query").asText());
    }

    // The general parser finds the play-source question and its keyword.
    @Test
    public void generalParserQuery() throws Exception {
        EdgeRequestProps props = request("这首歌叫什么");
        Intention intention = facade.solveIntention(props);
        assertTrue(intention.getOriginIntention().getTrackInfo().get("GeneralParse").has("general_intention"));
        String general = IntentUtils.toJsonString(props.getGeneralIR());
        assertTrue(general, general.contains("歌曲") && general.contains("这首歌"));
    }

    // A query no offline domain can answer gets the default answer.
    @Test
    public void unknownQueryGetsDefaultAnswer() {
        EdgeRequestProps props = request("明天天气怎么样");
        Intention intention = facade.solveIntention(props);
        assertEquals("default", intention.getDomain());
        EdgeResponse response = facade.solveAnswer(intention, props);
        assertEquals(List.of("Dialog.ExitContinuousDialog", "Template.Toast", "SpeechSynthesizer.Speak"), names(response));
        assertEquals(EdgeResponse.Priority.Low, response.getPriority());
    }

    // An empty query reaches no domain.
    @Test
    public void emptyQuery() {
        Intention intention = facade.solveIntention(request(""));
        assertNull(intention.getDomain());
    }

    // Semantic rejection turns a filler query's answer into a reject.
    @Test
    public void fillerIsRejected() {
        EdgeRequestProps props = request("嗯嗯嗯");
        Intention intention = facade.solveIntention(props);
        EdgeResponse response = facade.solveAnswer(intention, props);
        assertEquals(List.of("Dialog.Reject"), names(response));
        assertEquals("nonsense", intention.getOriginIntention().getDomain());
    }

    // An event no domain registered for gets no answer.
    @Test
    public void eventNoDomainSupports() {
        EdgeResponse response = facade.handleEvent(APIUtils.buildEvent(new SpeechRecognizer.Cancel()), request(""));
        assertNull(response);
    }

    // The ASR normalisation data holds each loaded domain's list, and the hot queries.
    @Test
    public void normalizeDataForAsr() {
        Map<EdgeAsrDataCategory, List<String>> data = facade.getNormalizeDataForAsr(new EdgeRequestEnv());
        assertTrue(data.get(EdgeAsrDataCategory.HOTQUERY).containsAll(List.of("你好", "你是谁", "下一集")));
    }
}
