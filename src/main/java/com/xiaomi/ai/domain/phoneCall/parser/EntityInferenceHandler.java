package com.xiaomi.ai.domain.phoneCall.parser;

import com.xiaomi.ai.domain.phoneCall.common.NameType;
import com.xiaomi.ai.domain.phoneCall.common.Semantic;
import com.xiaomi.ai.domain.phoneCall.parser.utils.SessionUtils;
import com.xiaomi.ai.nlp.lm.util.Pair;
import com.xiaomi.ai.nlp.lm.util.StringUtils;

import java.util.List;

/**
 * Links the name of a Semantic to what it names: a choice ("第二个") after a system question takes
 * the offered name of that place; then the name gets its type (NameType.getNameType) and, when it
 * stands for one thing, its normal form: the yellow-page entry it is like, or the one contact it
 * means.
 */
public class EntityInferenceHandler {

    public static void entityInference(Semantic semantic, Entity entity, String systemAct) {
        Integer index = semantic.getSelectIndex();
        List<String> offered = entity.selectList();
        if (index != null && SessionUtils.isSystemAsk(systemAct) && index >= 1 && index <= offered.size()) {
            String chosen = offered.get(index - 1);
            semantic.setName(chosen, chosen, true);
        }
        String name = semantic.getName();
        if (StringUtils.isBlank(name)) {
            return;
        }
        Pair<NameType, Pair<String, String>> type =
            NameType.getNameType(semantic, entity.nameTypeMap(), entity.yellowPageList());
        semantic.setNameType(type.getLeft());
        String normName = type.getRight().getRight();
        if (normName == null && NameType.NORMAL.equals(type.getLeft())) {
            List<String> contacts = entity.similarContacts(name);
            if (contacts.size() == 1) {
                normName = contacts.get(0);
            }
        }
        if (normName != null) {
            semantic.setName(name, normName, true);
        }
    }
}
