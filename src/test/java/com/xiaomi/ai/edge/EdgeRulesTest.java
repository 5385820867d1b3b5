/*
 * Runs the pieces the NLU core's jobs use one at a time, each without going through the facade.
 * The arbitrator singleton is initialised and asked to route a list of queries. A fake `Inference`
 * with fixed logits is then installed to exercise the model path, and removed again.
 * `DefaultAnswer`, the hot-query conditions, the `Rewriter` and the `SemanticRejectionProcessor`
 * are each fed hand-built requests or environments.
 */
package com.xiaomi.ai.edge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xiaomi.ai.SemanticRejectionProcessor;
import com.xiaomi.ai.api.SpeechSynthesizer;
import com.xiaomi.ai.api.intent.IntentUtils;
import com.xiaomi.ai.edge.arbitrator.Arbitrator;
import com.xiaomi.ai.edge.arbitrator.DefaultAnswer;
import com.xiaomi.ai.edge.common.model.EdgeArbitrator;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;
import com.xiaomi.ai.edge.common.model.Inference;
import com.xiaomi.ai.edge.hot.condition.HQCondition;
import com.xiaomi.ai.edge.hot.condition.HQConditionFactory;
import com.xiaomi.ai.edge.model.FrontProcessResult;
import com.xiaomi.ai.edge.model.Intention;
import com.xiaomi.ai.edge.rewrite.Rewriter;
import com.xiaomi.ai.entity.SemanticRejectionRequest;
import com.xiaomi.ai.entity.SemanticRejectionResponse;
import com.xiaomi.aiservice.thrift.duplex.rejection.service.RejectionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The rules the NLU core's jobs rest on: the arbitrator's rules and model, the hot-query
 * conditions, the rewrite pairs and semantic rejection.
 */
public class EdgeRulesTest {

    /**
     * Every request carries an ASR score of 1 and a fresh, empty environment.
     */
    private static EdgeRequestProps request(String query) {
        EdgeRequestProps props = new EdgeRequestProps();
        props.setRequestEnv(new EdgeRequestEnv());
        props.setAsrScore(1d);
        props.setQuery(query);
        return props;
    }

    /** An inference that answers the arbitrator model with fixed logits. */
    private static Inference logits(float[] logits) {
        // The fake model only reports itself available for "arbitrator-l1". It ignores its input
        // and returns one map whose "logits" entry is the given array.
        return new Inference() {
            @Override
            public boolean available(String modelFile) {
                return "arbitrator-l1".equals(modelFile);
            }

            @Override
            public List<Map<String, Object>> run(String modelFile, List<Map<String, Object>> list) {
                List<Map<String, Object>> out = new ArrayList<>();
                out.add(Collections.singletonMap("logits", logits));
                return out;
            }

            @Override
            public String ymlPath(String modelFile) {
                return null;
            }
        };
    }

    @Test
    public void arbitratorRulesThenModel() {
        Arbitrator arbitrator = Arbitrator.getInstance();
        // `initEdge` must succeed before any `arbitrator` call.
        assertTrue(arbitrator.initEdge());

        // the first matching rule decides, before the model is asked: each domain's job queries
        EdgeArbitrator.Result call = arbitrator.arbitrator(request("给妈妈打电话"));
        // A rule match sets both the domain list and the category label without consulting a
        // model.
        assertEquals(List.of("phonecall"), call.getDomains());
        assertEquals("Utilities", call.getLabel());
        String[][] routes = {
            {"明天早上七点叫我起床", "alarm"}, {"暂停计时器", "alarm"}, {"关闭明天的闹钟", "alarm"},
            {"纽约现在几点", "time"}, {"今天农历几号", "time"},
            {"打电话给张三", "phonecall"}, {"查看通话记录", "phonecall"},
            {"打开微博", "smartApp"}, {"卸载抖音", "smartApp"},
            {"打开手电筒", "soundboxControl"}, {"打开WiFi", "soundboxControl"}, {"打开空调", "soundboxControl"},
            {"选择第二个", "lookAndTalk"},
        };
        for (String[] route : routes) {
            // The query is the failure message, so a wrong route names its query.
            assertEquals(route[0], List.of(route[1]), arbitrator.arbitrator(request(route[0])).getDomains());
        }
        // a rule with "*" takes the category's default domains, and no label without the model
        assertEquals("Info", arbitrator.arbitrator(request("明天天气怎么样")).getLabel());
        // Without a model, this query gets no label; the same query later shows the model's
        // answer.
        assertNull(arbitrator.arbitrator(request("这首歌叫什么")).getLabel());

        // the model: best category (Utilities, 6th), then its best label ("time")
        float[] scores = new float[6 + 2 + 3 + 10 + 4 + 6 + 10];
        scores[5] = 5f;
        scores[6 + 2 + 3 + 10 + 4 + 6 + 1] = 3f;
        arbitrator.setInference(logits(scores));
        EdgeArbitrator.Result model = arbitrator.arbitrator(request("这首歌叫什么"));
        assertEquals("time", model.getLabel());
        assertEquals("Utilities", model.getLabelCategory());
        assertEquals(List.of("time"), model.getDomains());
        // Clearing the inference returns the singleton to rules only for anything that runs after
        // this test.
        arbitrator.setInference(null);
    }

    @Test
    public void defaultAnswerFollowsTheLabelAndTheDevice() throws Exception {
        // A front result is built by hand with the label and category the arbitrator would have
        // set.
        FrontProcessResult front = new FrontProcessResult();
        front.setTrackInfo(IntentUtils.objectMapper.createObjectNode());
        front.setRequest(request("明天天气怎么样"));
        EdgeArbitrator.Result weather = new EdgeArbitrator.Result();
        weather.setLabel("weather");
        weather.setLabelCategory("Info");
        front.setArbitratorResult(weather);

        Intention intention = DefaultAnswer.parse(front);
        assertEquals("default", intention.getDomain());
        String intents = IntentUtils.toJsonString(intention.getOriginIntention().getIntentsWithRelation());
        // The default intention carries `UnknownIntent` together with the arbitrator's label.
        assertTrue(intents, intents.contains("UnknownIntent") && intents.contains("weather"));

        // no label: no domain, so no answer
        front.setArbitratorResult(new EdgeArbitrator.Result());
        // An empty arbitrator result leaves the domain null, so no default answer is made.
        assertNull(DefaultAnswer.parse(front).getDomain());

        // a car keeps the continuous dialog and names what it cannot do
        EdgeRequestProps car = request("明天天气怎么样");
        // The device category marks a car. Its answer starts with Toast and Speak, while the
        // ordinary answer below has three instructions.
        car.getRequestEnv().getDevice().setCategory("DEVICE/AUTOMOTIVE");
        EdgeResponse carAnswer = DefaultAnswer.provide(weather, car);
        assertEquals(List.of("Template.Toast", "SpeechSynthesizer.Speak"),
                List.of(carAnswer.getInstructionList().get(0).getFullName(), carAnswer.getInstructionList().get(1).getFullName()));
        assertTrue(((SpeechSynthesizer.Speak) carAnswer.getInstructionList().get(1).getPayload()).getText().contains("搜索信息"));
        assertEquals(3, DefaultAnswer.provide(weather, request("明天天气怎么样")).getInstructionList().size());
    }

    @Test
    public void hotQueryConditions() throws Exception {
        // The car environment gives each condition something to match: the mode, a user agent
        // naming the device and the Android version, and a foreground package. The phone
        // environment is left empty.
        EdgeRequestEnv car = new EdgeRequestEnv();
        car.getDevice().setMode("Automotive_Mi");
        car.setUserAgent("M2012K11AC; Device/cetus OS/Android13 Channel/MIUIV14.0.1");
        car.getContext().setForcegroundApp(new JSONObject().put("package_name", "com.miui.video"));
        EdgeRequestEnv phone = new EdgeRequestEnv();

        HQCondition mode = condition("require_device_mode", "Automotive_Mi");
        assertTrue(mode.meet(car));
        assertFalse(mode.meet(phone));
        // The value is a comma-separated list; "cetus" is matched against the user agent.
        HQCondition name = condition("require_device_name", "cetus,pad");
        assertTrue(name.meet(car));
        assertFalse(name.meet(phone));
        // A space after the comma still matches the foreground package.
        HQCondition app = condition("require_foreground_app", "com.miui.player, com.miui.video");
        assertTrue(app.meet(car));
        assertFalse(app.meet(phone));
        // The user agent's Android 13 meets the minimum of 12.
        HQCondition android = condition("require_version", "{\"pkg_name\":\"android\",\"min_version\":\"12\"}");
        assertTrue(android.meet(car));
        // The factory returns null for a condition name it does not know.
        assertNull(condition("require_something_else", "x"));
    }

    private static HQCondition condition(String name, String value) throws Exception {
        // Each condition is built from a JSON object with "name" and "value" keys.
        return HQConditionFactory.parseCondition(new JSONObject().put("name", name).put("value", value));
    }

    @Test
    public void rewritePairsMatchTheNormalisedQuery() {
        Rewriter rewriter = Rewriter.getInstance();
        assertTrue(rewriter.initEdge());
        // The trailing "！" and the inner space are removed before a pair is looked up.
        assertEquals("调大音量", rewriter.rewrite(request("声音大点！")).getQuery());
        assertEquals("播放音乐", rewriter.rewrite(request("放 首歌")).getQuery());
        // A query with an extra word matches no pair and gives a null query; so does a query
        // already in its rewritten form.
        assertNull(rewriter.rewrite(request("放首歌吧")).getQuery());
        assertNull(rewriter.rewrite(request("调大音量")).getQuery());
    }

    @Test
    public void semanticRejectionLists() {
        SemanticRejectionProcessor processor = new SemanticRejectionProcessor();
        assertTrue(processor.initEdge());

        // A filler query is rejected and moved to the "nonsense" domain with a Dialog.Reject
        // answer.
        SemanticRejectionResponse rejected = processor.process(rejectionRequest("啊啊啊"));
        assertEquals(RejectionType.REJECT, rejected.getRejectionType());
        assertEquals("nonsense", rejected.getEdgeIntention().getDomain());
        assertEquals("Dialog.Reject", rejected.getEdgeResponse().getInstructionList().get(0).getFullName());

        SemanticRejectionResponse accepted = processor.process(rejectionRequest("你好"));
        assertEquals(RejectionType.ACCEPT, accepted.getRejectionType());
        assertEquals("default", accepted.getEdgeIntention().getDomain());
        // A query on neither list is accepted.
        SemanticRejectionResponse unlisted = processor.process(rejectionRequest("明天天气怎么样"));
        assertEquals(RejectionType.ACCEPT, unlisted.getRejectionType());
    }

    private static SemanticRejectionRequest rejectionRequest(String query) {
        // Each request starts in the default domain with an empty instruction list, as the
        // processor would receive it after arbitration.
        SemanticRejectionRequest request = new SemanticRejectionRequest();
        EdgeIntention intention = new EdgeIntention();
        intention.setDomain("default");
        request.setEdgeIntention(intention);
        request.setEdgeRequestProps(request(query));
        EdgeResponse response = new EdgeResponse();
        response.setInstructionList(new ArrayList<>());
        request.setEdgeResponse(response);
        return request;
    }
}
