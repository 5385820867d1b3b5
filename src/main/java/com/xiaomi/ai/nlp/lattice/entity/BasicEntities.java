/*
 * Builds a deferred task that walks a pre-split token list and turns it into entities. Each
 * token's character span comes from a running sum of the lengths of the tokens before it. Each
 * non-blank token adds one plain entity with slot "eps", plus one entity for each pair the
 * resource loader returns for that token, unless its slot is excluded. Meta info is attached to an
 * entity when the loader has any.
 */
package com.xiaomi.ai.nlp.lattice.entity;

import com.google.gson.JsonObject;
import com.xiaomi.ai.nlp.lattice.resource.ResourceLoader;
import com.xiaomi.ai.nlp.lm.util.Pair;
import com.xiaomi.ai.nlp.lm.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class BasicEntities {

    public static Callable<List<Entity>> extract(String query, final ResourceLoader resourceLoader,
                                                 final Set<String> excludedSlots, final List<String> tokens) {
        return new Callable<List<Entity>>() {
            @Override
            public List<Entity> call() {
                System.nanoTime();
                List<Entity> orderSet = new ArrayList<>();
                int beginIdx = 0;
                int endIdx;
                // Blank tokens are skipped without moving beginIdx, so later spans omit their
                // length: tokens "ab", " ", "c" give spans [0,2) and [2,3).
                for (String token : tokens) {
                    if (StringUtils.isNullOrEmpty(token) || StringUtils.isBlank(token)) {
                        continue;
                    }
                    endIdx = beginIdx + token.length();
                    // add token entity
                    orderSet.add(new Entity(beginIdx, endIdx, token, token));

                    for (Pair<String, String> pair : resourceLoader.getNTokenSlot(token)) {
                        // key: normToken, value: slot
                        String slot = pair.getKey();
                        String slotValue = pair.getValue();
                        // 过滤被排除的槽位
                        if (excludedSlots!=null && excludedSlots.contains(slotValue)) {
                            continue;
                        }
                        JsonObject metaInfo = resourceLoader.getMetaInfo(slotValue, slot);
                        EntityType type = EntityType.INIT_PARSED_ENTITY;
                        // A mapping whose key differs from the surface token is marked as an
                        // alias.
                        if (!token.equals(slot)) {
                            type = EntityType.ALIAS_ENTITY;
                        }
                        if (metaInfo != null) {
                            orderSet.add(new Entity(beginIdx, beginIdx + token.length(),
                                    token, slot, slotValue, slot, type, metaInfo));
                        } else {
                            // Without meta info this constructor leaves metaInfo null.
                            orderSet.add(new Entity(beginIdx, beginIdx + token.length(),
                                    token, slot, slotValue, slot, type));
                        }
                    }
                    beginIdx = endIdx;
                }
                return orderSet;
            }
        };
    }
}
