/*
 * Builds fallback intentions and offline responses from an arbitrator result. parse turns a
 * front-process result into an Intention with the fixed domain "default" and score 0.9. It
 * attaches an intent that newIntentRelation builds from the label: each known label string maps to
 * an intent entity wrapped in an action. provide picks a message from the label category, whether
 * the device counts as a car, and whether the client reports no network. It then packs that
 * message into toast and speech instructions through buildInstruction.
 */
package com.xiaomi.ai.edge.arbitrator;

import com.xiaomi.ai.api.Dialog;
import com.xiaomi.ai.api.Network;
import com.xiaomi.ai.api.Settings;
import com.xiaomi.ai.api.SpeechSynthesizer;
import com.xiaomi.ai.api.Template;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.intent.Intention;
import com.xiaomi.ai.api.intent.IntentionEntity;
import com.xiaomi.ai.api.intent.IntentionInfo;
import com.xiaomi.ai.api.intent.IntentsWithRelation;
import com.xiaomi.ai.api.intent.SelfRelation;
import com.xiaomi.ai.api.intent.Slot;
import com.xiaomi.ai.api.intent.actions;
import com.xiaomi.ai.api.intent.domain.FuzzySearch;
import com.xiaomi.ai.api.intent.domain.MusicSound;
import com.xiaomi.ai.api.intent.domain.TodoFeature;
import com.xiaomi.ai.api.intent.domain.UnknownIntent;
import com.xiaomi.ai.edge.common.model.EdgeArbitrator;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;
import com.xiaomi.ai.edge.common.model.Status;
import com.xiaomi.ai.edge.model.FrontProcessResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultAnswer {
    private static final Logger log = LoggerFactory.getLogger(DefaultAnswer.class);

    /**
     * Instructions come in this order: a dialog-exit instruction only when not offline, then a
     * toast and a speak instruction that both carry resourceName. The query is set on the toast
     * only when it is non-empty.
     */
    private static List<Instruction<?>> buildInstruction(boolean offline, String resourceName, String query) {
        List<Instruction<?>> list = new ArrayList<>();
        if (!offline) {
            list.add(APIUtils.buildInstruction(new Dialog.ExitContinuousDialog()));
        }
        Template.Toast toast = new Template.Toast(resourceName);
        if (query != null && !query.isEmpty()) {
            toast.setQuery(query);
        }
        list.add(APIUtils.buildInstruction(toast));
        list.add(APIUtils.buildInstruction(new SpeechSynthesizer.Speak(resourceName)));
        return list;
    }

    /**
     * True when the category equals "device/automotive" or the mode equals "automotive_mi" after
     * lowercasing; a null value counts as no match.
     */
    private static boolean isCar(String category, String mode) {
        return (category != null && Objects.equals(category.toLowerCase(), "device/automotive")) ||
                (mode != null && Objects.equals(mode.toLowerCase(), "automotive_mi"));
    }

    /**
     * Returns empty for a null or empty label and for any label not listed below, so callers must
     * check presence. Labels joined with '#' are matched as whole strings: "baike#person" maps to
     * the person intent, but "baike" alone yields empty.
     */
    public static Optional<IntentsWithRelation> newIntentRelation(String label, IntentionInfo scope) {
        if (label == null || label.length() == 0) {
            return Optional.empty();
        }

        IntentionEntity inner = null;
        switch (label) {
            case "medical":
                inner = new UnknownIntent<>(new UnknownIntent.medical());
                break;
            case "recipe":
                inner = new UnknownIntent<>(new UnknownIntent.recipe());
                break;
            case "baike#person":
                inner = new UnknownIntent<>(new UnknownIntent.person());
                break;
            case "joke":
                inner = new UnknownIntent<>(new UnknownIntent.joke());
                break;
            case "stock":
                inner = new UnknownIntent<>(new UnknownIntent.stock());
                break;
            case "leisurefood":
                inner = new UnknownIntent<>(new UnknownIntent.leisurefood());
                break;
            case "composition":
                inner = new UnknownIntent<>(new UnknownIntent.composition());
                break;
            case "ancientPoem":
                inner = new UnknownIntent<>(new UnknownIntent.ancientPoem());
                break;
            case "dictionary":
                inner = new UnknownIntent<>(new UnknownIntent.dictionary());
                break;
            case "arith":
                inner = new UnknownIntent<>(new UnknownIntent.arith());
                break;
            case "constellation#folkcustom":
                inner = new UnknownIntent<>(new UnknownIntent.constellation());
                break;
            case "translation":
                inner = new UnknownIntent<>(new UnknownIntent.translation());
                break;
            case "voice":
                inner = new UnknownIntent<>(new UnknownIntent.voice());
                break;
            case "weather":
                inner = new UnknownIntent<>(new UnknownIntent.weather());
                break;
            case "picture":
                inner = new UnknownIntent<>(new UnknownIntent.picture());
                break;
            case "camera":
                inner = new UnknownIntent<>(new UnknownIntent.camera());
                break;
            case "phonecall":
                inner = new UnknownIntent<>(new UnknownIntent.phoneCall());
                break;
            case "songList":
                inner = new UnknownIntent<>(new UnknownIntent.songlist());
                break;
            case "alarm":
                inner = new UnknownIntent<>(new UnknownIntent.alarm());
                break;
            case "time":
                inner = new UnknownIntent<>(new UnknownIntent.time());
                break;
            case "transportTicket":
                inner = new UnknownIntent<>(new UnknownIntent.transportTicket());
                break;
            case "findPhone":
                inner = new UnknownIntent<>(new UnknownIntent.findphone());
                break;
            case "restrictDriving":
                inner = new UnknownIntent<>(new UnknownIntent.restriction());
                break;
            case "touristSpot":
                inner = new UnknownIntent<>(new UnknownIntent.attraction());
                break;
            case "mapApp":
                inner = new UnknownIntent<>(new UnknownIntent.map());
                break;
            case "shopping":
                inner = new UnknownIntent<>(new UnknownIntent.shopping());
                break;
            case "sports":
                inner = new UnknownIntent<>(new UnknownIntent.sport());
                break;
            case "michat#feedback#help#scenes#repeatme":
                inner = new UnknownIntent<>(new UnknownIntent.michat());
                break;
            case "game":
                inner = new TodoFeature<>(new TodoFeature.game());
                break;
            case "soundboxnews":
                inner = new UnknownIntent<>(new UnknownIntent.news());
                break;
            case "lottery":
                inner = new UnknownIntent<>(new UnknownIntent.lottery());
                break;
            case "qabot#customer#search#fuzzySearch":
                inner = new FuzzySearch<>();
                break;
            // Only this label also copies the scope's query into the trunk query slot, so scope
            // must be non-null here.
            case "music#station#video": {
                MusicSound musicSound = new MusicSound<>(new MusicSound.combination());
                inner = musicSound;
                musicSound.setTrunkQuery(Slot.newInstance(scope.getQuery()));
                break;
            }
            case "smartMiot#soundboxControl#mobileControl#smartAuto":
                inner = new UnknownIntent<>(new UnknownIntent.systemControl());
                break;
            case "smartApp#mobileApp":
                inner = new UnknownIntent<>(new UnknownIntent.appControl());
                break;
        }
        if (inner == null) {
            return Optional.empty();
        }
        // The music label is wrapped in a search action; every other label is wrapped in an
        // activate action.
        Intention intention = Intention.newInstance(scope,
                label.equals("music#station#video") ?
                        new actions.SearchAction(inner) :
                        new actions.ActivateAction(inner));

        return Optional.ofNullable(new SelfRelation(intention));
    }

    public static com.xiaomi.ai.edge.model.Intention parse(FrontProcessResult frontProcessResult) {
        EdgeIntention edgeIntention = new EdgeIntention();
        edgeIntention.setTrackInfo(frontProcessResult.getTrackInfo());

        com.xiaomi.ai.edge.model.Intention intention = new com.xiaomi.ai.edge.model.Intention();
        intention.setArbitratorResult(frontProcessResult.getArbitratorResult());
        intention.setOriginIntention(edgeIntention);

        // With no label, the intention keeps only the arbitrator result and tracking info, with no
        // domain or score.
        if (frontProcessResult.getArbitratorResult().getLabel() == null) {
            return intention;
        }
        // Every labeled fallback intention gets the same domain and score, set on both the wrapper
        // and the origin intention.
        double score = 0.9;
        String domain = "default";
        edgeIntention.setDomain(domain);
        edgeIntention.setScore(score);

        intention.setDomain(domain);
        intention.setScore(score);

        IntentionInfo scope = new IntentionInfo(domain, frontProcessResult.getRequest().getQuery(), score);

        Optional<IntentsWithRelation> intentsWithRelation =
                newIntentRelation(frontProcessResult.getArbitratorResult().getLabel(), scope);

        // An unknown label leaves the origin intention without intents, but the domain and score
        // are still set.
        if (intentsWithRelation.isPresent()) {
            edgeIntention.setIntentsWithRelation(intentsWithRelation.get());
        }

        intention.setOriginIntention(edgeIntention);

        return intention;
    }

    public static EdgeResponse provide(EdgeArbitrator.Result arbitratorResult, EdgeRequestProps
            request) {
        // A null result or a null category yields no response at all.
        if (arbitratorResult == null || arbitratorResult.getLabelCategory() == null) {
            return null;
        }

        EdgeResponse response = new EdgeResponse();
        String action;
        String category = arbitratorResult.getLabelCategory();
        // Chooses the action text inserted into the car messages below. "LifeServices" and any
        // unlisted category fall into the same branch as "Control".
        switch (category) {
            case "Content":
                action = "\u641c\u7d22\u5185\u5bb9";
                break;
            case "Info":
            case "InteractWithAi":
            case "Utilities":
                action = "\u641c\u7d22\u4fe1\u606f";
                break;
            case "Control":
                action = "\u64cd\u4f5c";
                break;
            case "LifeServices":
            default:
                action = "\u64cd\u4f5c";
        }

        boolean offline;
        // Any failure while reading the device info, such as a null env or device, is treated as a
        // non-car device.
        try {
            offline = isCar(request.getRequestEnv().getDevice().getCategory(),
                    request.getRequestEnv().getDevice().getMode());
        } catch (Exception e) {
            log.warn("get request env device category or mode failed.");
            offline = false;
        }

        String toast;
        // Car devices get an escaped template formatted with the action; other devices get a fixed
        // escaped string.
        if (offline) {
            toast = String.format("\u5f53\u524d\u7f51\u7edc\u597d\u50cf\u4e0d\u592a\u597d\uff0c\u5c0f\u7231\u65e0\u6cd5%s\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u8bd5\u5427", action);
        } else {
            toast = "\u7f51\u7edc\u4e0d\u592a\u597d\uff0c\u8bf7\u68c0\u67e5\u4e0b\u7f51\u7edc\u8bbe\u7f6e\u6216\u8005\u7a0d\u540e\u518d\u8bd5\u5427";
        }

        // Only an explicit UNKNOWN network type counts as no network; an absent network field
        // leaves the flag false.
        boolean noNetwork = false;
        Settings.ClientInfo clientInfo = request.getClientInfo();
        if (clientInfo != null && clientInfo.getNetwork().isPresent()) {
            noNetwork = clientInfo.getNetwork().get() == Network.NetworkType.UNKNOWN;
        }
        // No network on a car gives the formatted no-network template. No network on other devices
        // gives the fixed no-network string. Otherwise the toast chosen above is used.
        String resourceName = noNetwork ? offline ?
                String.format("\u5f53\u524d\u6ca1\u6709\u7f51\u7edc\uff0c\u5c0f\u7231\u65e0\u6cd5%s\uff0c\u8bf7\u7b49\u5f85\u7f51\u7edc\u6062\u590d\u540e\u518d\u8bd5\u5594", action) :
                "\u7f51\u7edc\u672a\u8fde\u63a5\uff0c\u8bf7\u5148\u8fde\u63a5\u4e0b\u7f51\u7edc\u5427" : toast;

        response.setInstructionList(buildInstruction(offline, resourceName,
                request.getQuery()));
        // Marked successful with status 200 but low priority.
        response.setStatus(Status.fromCode(200));
        response.setPriority(EdgeResponse.Priority.Low);
        return response;
    }
}
