/*
 * Converts a parsed Semantic into an EdgeIntention for the smartApp domain. Probability, score and
 * domain are always set. When a semantic with nonzero confidence is present, the method also
 * attaches its JSON as track info. It then wraps the first slot's normalized token in an App and
 * picks one of five action types from the intent name. Failures in either of the two later stages
 * are logged and leave the partly filled result, so callers always receive a non-null object.
 */
package com.xiaomi.ai.domain.defaultapp.parser.Utils;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.intent.DialogStatus;
import com.xiaomi.ai.api.intent.Intention;
import com.xiaomi.ai.api.intent.IntentionAction1;
import com.xiaomi.ai.api.intent.IntentionInfo;
import com.xiaomi.ai.api.intent.SelfRelation;
import com.xiaomi.ai.api.intent.Slot;
import com.xiaomi.ai.api.intent.actions;
import com.xiaomi.ai.api.intent.domain.App;
import com.xiaomi.ai.api.intent.general;
import com.xiaomi.ai.domain.defaultapp.parser.Semantic;
import com.xiaomi.ai.domain.defaultapp.parser.enums.intents;
import com.xiaomi.ai.edge.common.model.EdgeIntention;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntentionTransform {
    private static String DOMAIN_NAME = "smartApp";
    private static Logger logger = LoggerFactory.getLogger(IntentionTransform.class);
    private static List<App.AppInfo> apps = new ArrayList<>();
    private static List<List<App.AppInfo>> appss = new ArrayList<>();
    private static Slot<List<App.AppInfo>> slot;

    static {
        apps.add(new App.AppInfo());
        appss.add(apps);
        slot = new Slot<>(new ArrayList<>(appss));
    }

    /**
     * Returns early after the probability fields when there is no usable semantic. The track-info
     * and intention stages are wrapped separately, so a JSON failure does not block building the
     * intention.
     */
    public static EdgeIntention buildIntentV2(Semantic semantic) {
        EdgeIntention edgeIntention = new EdgeIntention();

        // A null semantic counts as confidence 0.0, so the early return below covers both null and
        // zero-confidence input.
        Double confidence = (Double)(semantic == null ? 0.0D : semantic.confidence());
        edgeIntention.setProb(confidence);
        edgeIntention.setScore(confidence);
        edgeIntention.setDomain("smartApp");
        if (semantic == null || confidence == 0.0D) {
            return edgeIntention;
        }
        try {
            ObjectNode trackInfo = APIUtils.getObjectMapper().createObjectNode();
            trackInfo.put("semantic", semantic.toJson().toString());
            edgeIntention.setTrackInfo(trackInfo);
        } catch (Exception e) {
            logger.error("add track_info err", e);
        }

        try {
            // The app name comes only from the first slot's normalized token. If the slot is
            // absent or reading it throws, the catch below logs the error and no intention is
            // attached.
            String appName = semantic.slot().head().normToken().get();
            // The App starts with an empty list slot and carries the app name only as its keyword.
            App note = (new App(new general(), Slot.newInstance(new ArrayList())))
                    .setKeyword(Slot.newInstance(appName));
            Intention intention = null;
            IntentionAction1 action;


            // Intent names are compared case-insensitively with the five known intents. Each match
            // builds an IntentionInfo with FINISH status from the semantic's query and confidence.
            String intentStr = semantic.intent().toString();

            if (intents.close().toString().equalsIgnoreCase(intentStr)) {
                action = new actions.CloseAction(note);
                intention = Intention.newInstance(new IntentionInfo(DOMAIN_NAME, semantic.query(), semantic.confidence(), DialogStatus.FINISH), action);
            } else if (intents.uninstall().toString().equalsIgnoreCase(intentStr)) {
                action = new actions.UninstallAction(note);
                intention = Intention.newInstance(new IntentionInfo(DOMAIN_NAME, semantic.query(), semantic.confidence(), DialogStatus.FINISH), action);
            } else if (intents.open().toString().equalsIgnoreCase(intentStr)) {
                action = new actions.OpenAction(note);
                intention = Intention.newInstance(new IntentionInfo(DOMAIN_NAME, semantic.query(), semantic.confidence(), DialogStatus.FINISH), action);
            } else if (intents.install().toString().equalsIgnoreCase(intentStr)) {
                action = new actions.InstallAction(note);
                intention = Intention.newInstance(new IntentionInfo(DOMAIN_NAME, semantic.query(), semantic.confidence(), DialogStatus.FINISH), action);
            } else if (intents.upgrade().toString().equalsIgnoreCase(intentStr)) {
                action = new actions.UpgradeAction(note);
                intention = Intention.newInstance(new IntentionInfo(DOMAIN_NAME, semantic.query(), semantic.confidence(), DialogStatus.FINISH), action);
            } else {
                // Any other intent returns early with only the probability fields and track info
                // set.
                return edgeIntention;
            }

            edgeIntention.setIntentsWithRelation(new SelfRelation(intention));
        } catch (Exception e) {
            logger.error("build intention err", e);
        }

        return edgeIntention;
    }
}
