package com.xiaomi.ai.uicontroller.offline;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ai.api.UIController;
import com.xiaomi.ai.api.common.Context;
import com.xiaomi.ai.api.intent.DialogStatus;
import com.xiaomi.ai.api.intent.IntentUtils;
import com.xiaomi.ai.api.intent.Intention;
import com.xiaomi.ai.api.intent.IntentionInfo;
import com.xiaomi.ai.api.intent.SelfRelation;
import com.xiaomi.ai.api.intent.Slot;
import com.xiaomi.ai.api.intent.actions;
import com.xiaomi.ai.api.intent.domain.LookAndTalk;
import com.xiaomi.ai.edge.answer.Domains;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.Inference;
import com.xiaomi.ai.edge.common.resource.EdgeUpdatedResourceLoader;
import com.xiaomi.ai.nlu.JSGFClient;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.collection.JavaConverters;

/**
 * Reads a query that names a control on the screen ("点击设置", "把列表向上滑"). The client sends
 * the controls it shows in the UIController.InteractionInfoList context: pages of controls, each
 * with an id and its texts and title. A page is named by its place in that list ("0", "1", ...).
 * Each text found in the query, longest first, is put in the query as the one token
 * {@link #CONTROL_TOKEN}; the lookAndTalk JSGF grammar (lookAndTalk/JSGF.zip) then says whether
 * the words around it ask to click (act_click) or to slide (act_slide, with a direction tag). The
 * first text read so matches every control that shows it.
 */
public class LookAndTalkParser {

    private static final Logger LOGGER = LoggerFactory.getLogger(LookAndTalkParser.class);
    static final String CONTROL_TOKEN = "controltext";
    private static final String CONTROL_SLOT = "control";
    private static final String DIRECTION_TAG = "direction";
    private static final double SCORE = 1.0D;
    private static final Pattern IGNORED = Pattern.compile("[\\s\\p{P}\\p{S}]+");

    private final JSGFClient client = new JSGFClient();
    private final NluParser nluParser = new NluParser();

    public LookAndTalkParser() {
        URI grammarDir = EdgeUpdatedResourceLoader.getResourceUri("", Domains.getJsgfZipPath(Domains.LOOK_AND_TALK));
        if (grammarDir == null) {
            throw new IllegalStateException("lookAndTalk grammar missing: " + Domains.getJsgfZipPath(Domains.LOOK_AND_TALK));
        }
        try {
            client.loadGrammar(grammarDir.toString(), "main", "");
        } catch (Exception e) {
            throw new IllegalStateException("lookAndTalk grammar not loaded from " + grammarDir, e);
        }
    }

    /**
     * Holds the lookandtalk-singleround model for the host; the grammar alone decides a reading.
     */
    public static class NluParser {
        private Inference inference;

        public void setInference(Inference inference) {
            this.inference = inference;
        }
    }

    public NluParser nluParser() {
        return nluParser;
    }

    /**
     * A control on the screen: its page, its id and one of its texts as the query would say it.
     */
    private static final class Control {
        final String pageId;
        final String id;
        final String text;

        Control(String pageId, String id, String text) {
            this.pageId = pageId;
            this.id = id;
            this.text = text;
        }
    }

    /**
     * Score 1 with an ActivateAction on a LookAndTalk entity when the query names a control on
     * the screen; else score 0 and no intention.
     */
    public EdgeIntention parse(EdgeRequestProps request) throws IOException {
        EdgeIntention edgeIntention = new EdgeIntention();
        edgeIntention.setDomain(Domains.LOOK_AND_TALK);
        edgeIntention.setScore(0);
        String query = request.getQuery();
        List<Control> controls = controls(request.getContexts());
        if (query == null || controls.isEmpty()) {
            return edgeIntention;
        }
        String text = normalize(query);
        List<String> texts = new ArrayList<>();
        for (Control control : controls) {
            if (!texts.contains(control.text)) {
                texts.add(control.text);
            }
        }
        texts.sort((a, b) -> Integer.compare(b.length(), a.length()));
        for (String controlText : texts) {
            for (int from = text.indexOf(controlText); from >= 0; from = text.indexOf(controlText, from + 1)) {
                String marked = text.substring(0, from) + " " + CONTROL_TOKEN + " " + text.substring(from + controlText.length());
                com.xiaomi.ai.nlu.Semantic semantic = read(marked.trim());
                if (semantic != null) {
                    Intention<?> intention = intention(query, semantic, controlText, controls);
                    edgeIntention.setScore(SCORE);
                    edgeIntention.setProb(SCORE);
                    edgeIntention.setIntentsWithRelation(new SelfRelation(intention));
                    return edgeIntention;
                }
            }
        }
        return edgeIntention;
    }

    private com.xiaomi.ai.nlu.Semantic read(String text) {
        try {
            com.xiaomi.ai.nlu.Semantic semantic;
            synchronized (client) {
                semantic = client.parse(text);
            }
            return semantic.act() == null ? null : semantic;
        } catch (Exception e) {
            LOGGER.warn("[lookAndTalk] grammar failed on {}", text, e);
            return null;
        }
    }

    /**
     * ActivateAction<object@LookAndTalk>: Click or Slide, the matched controls by page, and the
     * matched text (with the direction of a slide).
     */
    private static Intention<?> intention(String query, com.xiaomi.ai.nlu.Semantic semantic, String controlText,
                                          List<Control> controls) throws IOException {
        Map<String, List<String>> idsByPage = new LinkedHashMap<>();
        for (Control control : controls) {
            if (control.text.equals(controlText)) {
                List<String> ids = idsByPage.computeIfAbsent(control.pageId, page -> new ArrayList<>());
                if (!ids.contains(control.id)) {
                    ids.add(control.id);
                }
            }
        }
        List<LookAndTalk.PageItem> pages = new ArrayList<>();
        for (Map.Entry<String, List<String>> page : idsByPage.entrySet()) {
            ObjectNode item = IntentUtils.objectMapper.createObjectNode();
            item.putObject("page_id").putArray("values").add(page.getKey());
            page.getValue().forEach(item.putObject("matched_info").putArray("values")::add);
            pages.add(IntentUtils.fromJsonNode(item, LookAndTalk.PageItem.class));
        }
        List<LookAndTalk.MatchText> matchText = new ArrayList<>();
        matchText.add(matchText(controlText, LookAndTalk.TextType.Text));
        LookAndTalk.IntentEnum subIntent = LookAndTalk.IntentEnum.Click;
        if (!"click".equals(semantic.act())) {
            subIntent = LookAndTalk.IntentEnum.Slide;
        }
        for (com.xiaomi.ai.nlu.Slot slot : JavaConverters.seqAsJavaListConverter(semantic.slots()).asJava()) {
            if (DIRECTION_TAG.equals(slot.name())) {
                matchText.add(matchText(slot.text(), LookAndTalk.TextType.Direction));
            }
        }
        LookAndTalk lookAndTalk = new LookAndTalk()
                .setSubIntent(Slot.newInstance(subIntent))
                .setMatchedControls(new Slot<>(pages))
                .setMatchText(new Slot<>(matchText));
        IntentionInfo info = new IntentionInfo(Domains.LOOK_AND_TALK, query, SCORE, DialogStatus.FINISH);
        return Intention.newInstance(info, new actions.ActivateAction<>(lookAndTalk));
    }

    private static LookAndTalk.MatchText matchText(String value, LookAndTalk.TextType type)
            throws IOException {
        ObjectNode node = IntentUtils.objectMapper.createObjectNode();
        node.put("value", value);
        node.put("text_type", type.name());
        return IntentUtils.fromJsonNode(node, LookAndTalk.MatchText.class);
    }

    /**
     * The controls of the InteractionInfoList context, one per text or title, normalized as the
     * query is.
     */
    private static List<Control> controls(List<Context> contexts) {
        List<Control> controls = new ArrayList<>();
        if (contexts == null) {
            return controls;
        }
        for (Context context : contexts) {
            if (!"UIController.InteractionInfoList".equals(context.getFullName())) {
                continue;
            }
            List<UIController.InteractionInfo> pages = ((UIController.InteractionInfoList) context.getPayload()).getPages();
            for (int page = 0; pages != null && page < pages.size(); page++) {
                List<UIController.InteractionControl> pageControls = pages.get(page).getControls();
                for (int i = 0; pageControls != null && i < pageControls.size(); i++) {
                    UIController.InteractionControl control = pageControls.get(i);
                    List<String> texts = new ArrayList<>();
                    if (control.getTexts().isPresent()) {
                        texts.addAll(control.getTexts().get());
                    }
                    if (control.getTitle().isPresent()) {
                        texts.add(control.getTitle().get());
                    }
                    for (String text : texts) {
                        String normalized = text == null ? "" : normalize(text);
                        if (!normalized.isEmpty()) {
                            controls.add(new Control(String.valueOf(page), control.getId(), normalized));
                        }
                    }
                }
            }
        }
        return controls;
    }

    private static String normalize(String text) {
        return IGNORED.matcher(text).replaceAll("").toLowerCase(Locale.ROOT);
    }
}
