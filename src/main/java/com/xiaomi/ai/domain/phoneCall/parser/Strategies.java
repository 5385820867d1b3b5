/*
 * Post-processes a parsed Semantic before it is returned. decide first runs the per-app action
 * limit, which may swap the semantic for a new one, and then scores whichever semantic results.
 * The limit reads a map from action to allowed appIds from SupportActions.
 */
package com.xiaomi.ai.domain.phoneCall.parser;

import com.xiaomi.ai.domain.phoneCall.common.Semantic;
import com.xiaomi.ai.domain.phoneCall.common.multiturn.DialogAction;
import com.xiaomi.ai.domain.phoneCall.parser.enums.intents;
import com.xiaomi.ai.domain.phoneCall.parser.utils.SupportActions;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Strategies {
    private static final Logger LOGGER = LoggerFactory.getLogger(Strategies.class);

    public static Semantic actionDeviceLimit(Semantic semantic, String appId, String rid) {
        String action = semantic.getAction();
        Map<String, List<String>> appIdAction = SupportActions.getInstance().getAppIdAction();
        String query = semantic.getQuery();
        boolean isUnspported = false;
        // An action missing from the map is allowed for every appId; only listed actions are
        // restricted.
        if (appIdAction.containsKey(action)) {
            if (!appIdAction.get(action).contains(appId)) {
                isUnspported = true;
            }
        }
        if (isUnspported) {
            // A fresh Semantic keeps only the query and sets the black action, so every other
            // field of the parsed result is dropped.
            semantic = new Semantic();
            semantic.setQuery(query);
            semantic.setAction(intents.black().toString());
        }
        // Logs the original action, not black, so the log shows which action was blocked.
        LOGGER.info("rid: {}, query: {}, appid:{}, action: {}, isUnspported: {}", rid, semantic.getQuery(), appId, action,
            isUnspported);
        return semantic;
    }

    public static Semantic decide(Semantic semantic, String appid, String rid) {
        // The limit must run first so that score sees the semantic that will actually be returned.
        semantic = actionDeviceLimit(semantic, appid, rid);

        score(semantic, rid);
        return semantic;
    }

    private static void score(Semantic semantic, String rid) {
        // The null check guards against a Semantic with no dialog action; only OUT_OF_DOMAIN
        // changes the score.
        if (semantic.getDialogAction() != null && semantic.getDialogAction().equals(DialogAction.OUT_OF_DOMAIN)) {
            semantic.setScore(0.5);
            LOGGER.info("rid: {} OUT_OF_DOMAIN score 0.5", rid);
        }
    }
}
