package com.xiaomi.ai.domain.phoneCall.parser;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.gson.Gson;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.intent.Intention;
import com.xiaomi.ai.api.intent.SelfRelation;
import com.xiaomi.ai.dialog.common.DialogAct;
import com.xiaomi.ai.dialog.common.DialogState;
import com.xiaomi.ai.dialog.common.SlotValue;
import com.xiaomi.ai.dialog.common.SystemAction;
import com.xiaomi.ai.dialog.utils.DialogStateUtil;
import com.xiaomi.ai.domain.phoneCall.common.NameType;
import com.xiaomi.ai.domain.phoneCall.common.NormSystemAction;
import com.xiaomi.ai.domain.phoneCall.common.RecallPatternEnum;
import com.xiaomi.ai.domain.phoneCall.common.Semantic;
import com.xiaomi.ai.domain.phoneCall.common.intent.SlotEnum;
import com.xiaomi.ai.domain.phoneCall.common.multiturn.DialogAction;
import com.xiaomi.ai.domain.phoneCall.parser.enums.intents;
import com.xiaomi.ai.domain.phoneCall.parser.multiturn.DST;
import com.xiaomi.ai.domain.phoneCall.parser.multiturn.MultiRoundUtils;
import com.xiaomi.ai.domain.phoneCall.parser.multiturn.MultiTurnRules;
import com.xiaomi.ai.domain.phoneCall.parser.utils.IntentionTransform;
import com.xiaomi.ai.domain.phoneCall.utils.SlotUtils;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.nlp.lm.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Understands a phone-call query within its dialog. When the last phonecall turn in the dialog
 * states left a question open (its first system action asks: SELECT, REQUEST, CONFIRM) and the
 * request is no fresh wake-up, the query is first read as an answer (MultiTurnRules: a choice, a
 * correction, a name; or a cancel) and DST merges it into that turn's task; an answer closes the
 * question, one that fits nothing leaves it open. Otherwise the grammar reads the query on its own
 * (SingleTurnParser) and DST starts a new task. Strategies then applies the device's action limits
 * and IntentionTransform builds the intention. A call or message to a name that stands for several
 * contacts asks the user to choose: the dialog state gets a SELECT system action that offers those
 * contacts, in the order of the client's list.
 */
public class Parser {
    private static final Logger LOGGER = LoggerFactory.getLogger(Parser.class);
    private static final Gson GSON = new Gson();
    private static final Pattern CANCEL = Pattern.compile("^(取消|算了|不打了|不用了|不要了|退出)(吧|了)?$");
    private static final List<String> TO_CONTACT = Arrays.asList(intents.call().toString(),
        intents.videoCall().toString(), intents.voiceCall().toString(), intents.sendMessage().toString());

    private final Entity entity = new Entity();
    private final SingleTurnParser singleTurnParser = new SingleTurnParser();

    public Entity entity() {
        return entity;
    }

    public SingleTurnParser singleTurnParser() {
        return singleTurnParser;
    }

    /**
     * Always returns an intention of the domain; its score is 0 and it holds no intents when the
     * query is no phone-call request or the device may not run it.
     */
    public synchronized EdgeIntention parse(String query, List<DialogState> dialogStates, EdgeRequestEnv env,
                                            boolean initWakeup) {
        String appId = env == null ? null : env.getAppId();
        String rid = env == null ? null : env.getRequestId();
        EdgeIntention edgeIntention = new EdgeIntention();
        edgeIntention.setDomain(IntentionTransform.DOMAIN_NAME);

        DST dst = new DST(initWakeup ? null : dialogStates, entity, appId);
        dst.setRid(rid);
        NormSystemAction systemAction = systemAction(dst.getDialogState());
        entity.refreshSelectList(offeredNames(dst.getDialogState()));

        Semantic single = singleTurnParser.parse(query, entity);
        Semantic semantic = null;
        if (!dst.isTaskFinish()) {
            Semantic answer = readAnswer(query, single);
            if (MultiRoundUtils.isMultiTurn(answer, systemAction)) {
                dst.dst(answer);
                semantic = answer;
                if (!RecallPatternEnum.MULTI_IRRELEVANT_ANSWER.equals(answer.getRecallPattern())) {
                    dst.getDialogState().setSystemActions(new ArrayList<>());
                }
            }
        }
        if (semantic == null) {
            if (single == null) {
                return edgeIntention;
            }
            semantic = single;
            dst.singleTurnSetTask(semantic);
            dst.getDialogState().setSystemActions(new ArrayList<>());
        }
        DialogState dialogState = dst.getDialogState();
        askToChoose(semantic, dialogState);

        semantic = Strategies.decide(semantic, appId, rid);
        Intention intention = IntentionTransform.buildIntentV2(semantic);
        try {
            ObjectNode trackInfo = APIUtils.getObjectMapper().createObjectNode();
            trackInfo.put("semantic", GSON.toJson(semantic));
            edgeIntention.setTrackInfo(trackInfo);
            edgeIntention.setDialogState(DialogStateUtil.coreToSpec(dialogState));
        } catch (Exception e) {
            LOGGER.error("rid: {} dialog state not converted", rid, e);
        }
        if (intention != null) {
            edgeIntention.setScore(semantic.getScore());
            edgeIntention.setProb(semantic.getScore());
            edgeIntention.setIntentsWithRelation(new SelfRelation(intention));
        }
        return edgeIntention;
    }

    /**
     * The first system action of the last phonecall turn, or null.
     */
    private static NormSystemAction systemAction(DialogState dialogState) {
        if (dialogState == null || dialogState.getSystemActions() == null || dialogState.getSystemActions().isEmpty()) {
            return null;
        }
        SystemAction action = dialogState.getSystemActions().get(0);
        NormSystemAction normSystemAction = new NormSystemAction();
        normSystemAction.setSystemAct(action.getAct() == null ? null : action.getAct().name());
        normSystemAction.setApiCall(action.getApiCall());
        normSystemAction.setRequireSlots(action.getRequestSlots());
        return normSystemAction;
    }

    /**
     * The names the first system action of the last phonecall turn offered.
     */
    private static List<String> offeredNames(DialogState dialogState) {
        List<String> names = new ArrayList<>();
        if (dialogState == null || dialogState.getSystemActions() == null || dialogState.getSystemActions().isEmpty()
            || dialogState.getSystemActions().get(0).getSlotValues() == null) {
            return names;
        }
        for (SlotValue slotValue : dialogState.getSystemActions().get(0).getSlotValues()) {
            if (SlotEnum.NAME.getText().equals(slotValue.slot)) {
                names.add(slotValue.value);
            }
        }
        return names;
    }

    /**
     * The query read as an answer to a question: a cancel, a choice ("第二个"), a name the grammar
     * reads in a call ("打给张珊"), a correction ("不是这个，打给李四") or a bare name. Null when it is
     * a request of its own (the grammar reads it without a name).
     */
    private static Semantic readAnswer(String query, Semantic single) {
        String normalized = SingleTurnParser.normalize(query);
        Semantic answer = new Semantic();
        answer.setQuery(query);
        answer.setScore(1.0D);
        answer.setMultiTurn(true);
        String value;
        if (CANCEL.matcher(normalized).matches()) {
            answer.setDialogAction(DialogAction.CANCEL);
        } else if ((value = MultiTurnRules.indexRule(normalized)) != null) {
            SlotUtils.setSemanticSlots(SlotEnum.INDEX.getText(), true, answer, value);
            answer.setDialogAction(DialogAction.SELECT);
        } else if (single != null) {
            if (StringUtils.isBlank(single.getName())) {
                return null;
            }
            answer.setName(single.getName(), true);
            answer.setRecallPattern(RecallPatternEnum.NEW_RULE);
            answer.setDialogAction(DialogAction.INFORM);
        } else if ((value = MultiTurnRules.negateRule(normalized)) != null) {
            answer.setName(value, true);
            answer.setDialogAction(DialogAction.NEGATE);
        } else if ((value = MultiTurnRules.informRule(normalized)) != null) {
            answer.setName(value, true);
            answer.setDialogAction(DialogAction.INFORM);
        } else {
            return null;
        }
        return answer;
    }

    /**
     * A call or message to a plain name that no one contact answers, but several do, asks the user
     * which one.
     */
    private void askToChoose(Semantic semantic, DialogState dialogState) {
        if (!TO_CONTACT.contains(semantic.getAction()) || StringUtils.isBlank(semantic.getName())
            || !StringUtils.isBlank(semantic.getNormName()) || !NameType.NORMAL.equals(semantic.getNameType())) {
            return;
        }
        List<String> contacts = entity.similarContacts(semantic.getName());
        if (contacts.size() < 2) {
            return;
        }
        List<SlotValue> offered = new ArrayList<>();
        for (String contact : contacts) {
            offered.add(new SlotValue(SlotEnum.NAME.getText(), contact));
        }
        SystemAction select = new SystemAction(DialogAct.SELECT, offered);
        select.setRequestSlots(new ArrayList<>(Collections.singletonList(SlotEnum.INDEX.getText())));
        dialogState.setSystemActions(new ArrayList<>(Collections.singletonList(select)));
        entity.refreshSelectList(contacts);
    }
}
