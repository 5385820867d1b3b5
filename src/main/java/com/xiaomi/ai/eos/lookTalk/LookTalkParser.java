/*
 * Decides whether a query names a control currently on screen, using look-and-talk items that
 * ContextUtils extracts from the request context. It is a lazily created singleton whose static
 * ContextUtils is fetched alongside it; release releases that helper and clears both, after which
 * getInstance builds fresh ones. A query matches an item when it equals one of the item's texts,
 * alone or with "#S#" appended, or when the item's button intent maps to a fixed text set
 * containing the query.
 */
package com.xiaomi.ai.eos.lookTalk;

import com.xiaomi.ai.eos.utils.ContextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LookTalkParser {
    private static final Logger LOGGER = LoggerFactory.getLogger(LookTalkParser.class);
    /**
     * volatile lets double-checked locking publish a fully built instance to other threads.
     */
    private static volatile LookTalkParser lookTalkParser = null;
    private static ContextUtils contextUtils = null;
    /**
     * Fixed texts per button intent, used only when an item's own texts do not match; "SETTING" is
     * the sole entry.
     */
    private static final HashMap<String, Set<String>> button2TextMap = new HashMap<String, Set<String>>() {{
        put("SETTING", new HashSet<>(Arrays.asList("设置", "打开设置")));
    }};

    public static LookTalkParser getInstance() {
        try {
            if (lookTalkParser == null) {
                synchronized (LookTalkParser.class) {
                    if (lookTalkParser == null) {
                        contextUtils = ContextUtils.getInstance();
                        lookTalkParser = new LookTalkParser();
                    }
                }
            }
        } catch (Exception e) {
            // The exception is logged, and null is returned if creation failed before the instance
            // was assigned.
            LOGGER.error("lookTalkParser init error:{}", e);
        }
        return lookTalkParser;
    }

    /**
     * Returns true at the first matching item and false when the context yields no items or none
     * match.
     */
    public boolean isLookTalk(String query, String context) {
        List<LookTalkItem> lookTalkInfo = contextUtils.extractLookTalkInfos(context);
        if (lookTalkInfo == null || lookTalkInfo.isEmpty()) {
            return false;
        }
        boolean isLookTalk = false;
        for (LookTalkItem lookTalkItem : lookTalkInfo) {
            List<String> texts = lookTalkItem.getTexts();
            String buttonIntent = lookTalkItem.getButtonIntent();
            // Items with texts overwrite the flag; for items without texts it keeps its previous
            // value, which is false here because the loop returns on any true.
            if (texts != null && !texts.isEmpty()) {
                if (texts.contains(query) || texts.contains(query + "#S#")) {
                    isLookTalk = true;
                } else {
                    isLookTalk = false;
                }
            }
            // Example: an item with intent "SETTING" and non-matching texts still matches when the
            // query equals one of that intent's two fixed texts.
            if (!isLookTalk && buttonIntent != null && button2TextMap.containsKey(buttonIntent)) {
                isLookTalk = button2TextMap.get(buttonIntent).contains(query);
            }
            if (isLookTalk) {
                return isLookTalk;
            }
        }
        return isLookTalk;
    }

    /**
     * Releases the shared ContextUtils and clears the singleton, so a later getInstance builds
     * both again.
     */
    public void release() {
        if (contextUtils != null) {
            contextUtils.release();
            contextUtils = null;
        }
        if (lookTalkParser != null) {
            lookTalkParser = null;
        }
    }
}
