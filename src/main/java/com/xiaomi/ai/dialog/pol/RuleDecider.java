/*
 * Turns dialog state into system actions using rules read once from configuration. The constructor
 * parses each rule into a task condition, an API name and a map from API status code to action
 * templates. The one-argument decide uses no rules: for an affected, incomplete task it asks the
 * user either to pick among several values of a slot or to supply a missing required slot. The
 * four-argument decide scans rules in configuration order and takes the first whose condition, API
 * name and status code all match. It expands each of that rule's templates into an action, filling
 * slot values from the API result and the task's slots.
 */
package com.xiaomi.ai.dialog.pol;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigValue;
import com.xiaomi.ai.dialog.common.DialogAct;
import com.xiaomi.ai.dialog.common.DialogState;
import com.xiaomi.ai.dialog.common.SlotState;
import com.xiaomi.ai.dialog.common.SlotValue;
import com.xiaomi.ai.dialog.common.SystemAction;
import com.xiaomi.ai.dialog.common.Task;
import com.xiaomi.ai.dialog.common.TaskState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于规则的行为决策器实现
 * 规则需要设置在配置文件的com.xiaomi.ai.dialog.pol.rules节点
 * 每条规则的格式如下：
 * <code>
 * {
 *     task {
 *         name = required
 *         intent = optional
 *         finish = optional
 *     }
 *
 *     api_call = required
 *
 *     api_code {
 *         api_call_code = [
 *             "assign_intent(slot1, slot2, slot3)",
 *             ...
 *         ]
 *     }
 * }
 * </code>
 */
public class RuleDecider implements ActDecider {
    private static final Logger LOGGER = LoggerFactory.getLogger(RuleDecider.class);

    // 规则列表
    private List<Rule> rules;

    /**
     * 构造器
     *
     * @param config 配置文件
     */
    public RuleDecider(Config config) {
        // Rules keep configuration order, which decide relies on because it stops at the first
        // match.
        rules = new ArrayList<>();

        // 从配置文件读取所有规则
        List<? extends Config> ruleConfigs = config.getConfigList("com.xiaomi.ai.dialog.pol.rules");
        for (Config ruleConfig : ruleConfigs) {
            // 从规则中读取condition, apiCall和apiCodeMap字段
            Rule.Condition condition;
            Config taskConf = ruleConfig.getConfig("task");
            String name = taskConf.getString("name");
            // An absent intent or finish stays null, which makes isMatchRule skip that check.
            String intent = taskConf.hasPath("intent") ? taskConf.getString("intent") : null;
            Boolean finish = taskConf.hasPath("finish") ? taskConf.getBoolean("finish") : null;
            condition = new Rule.Condition(name, intent, finish, null);

            String apiCall = ruleConfig.getString("api_call");

            Map<String, List<Template>> apiCodeMap = new HashMap<>();
            Config apiCodeConfig = ruleConfig.getConfig("api_code");
            // Each key under api_code is an API status code whose value is a list of template
            // strings.
            for (Map.Entry<String, ConfigValue> entry : apiCodeConfig.entrySet()) {
                String apiCode = entry.getKey();
                List<Template> templates = new ArrayList<>();
                for (String template : apiCodeConfig.getStringList(apiCode)) {
                    Template t = Template.parse(template);
                    // An unrecognized act is logged and dropped, so a status code may keep fewer
                    // templates, or none, and then yields fewer or no actions.
                    if (t == null) {
                        LOGGER.error("unrecognized system action: {}", template);
                        continue;
                    }
                    templates.add(t);
                }
                apiCodeMap.put(apiCode, templates);
            }

            // 存储规则
            rules.add(new Rule(condition, apiCall, apiCodeMap));
        }
    }

    /**
     * 包装系统行为为规则形式
     */
    static class Template {
        public final DialogAct act;
        public final List<String> slots;

        public Template(DialogAct act, List<String> slots) {
            this.act = act;
            this.slots = slots;
        }

        /**
         * Expects the form act(slot, ...): the text before the first '(' names the act, and the
         * text up to the first ')' is split on commas, trimmed, and its empty pieces dropped. For
         * example, "assign_intent(slot1, slot2, )" gives slots [slot1, slot2]. Returns null when
         * the act name is not recognized.
         */
        static Template parse(String template) {
            int idxLeft = template.indexOf('(');
            int idxRight = template.indexOf(')');

            DialogAct act = DialogAct.fromString(template.substring(0, idxLeft));
            if (act == null) return null;

            List<String> slots = new ArrayList<>();
            for (String slot : template.substring(idxLeft + 1, idxRight).split(",")) {
                slot = slot.trim();
                if (!slot.isEmpty()) {
                    slots.add(slot);
                }
            }

            return new Template(act, slots);
        }
    }

    /**
     * 规则
     */
    static class Rule {
        /**
         * 规则条件
         */
        static class Condition {
            public final String name;
            public final String intent;
            public final Boolean finish;
            public final String slots;

            public Condition(String name, String intent, Boolean finish, String slots) {
                this.name = name;
                this.intent = intent;
                this.finish = finish;
                this.slots = slots;
            }
        }

        public final Condition condition;
        public final String apiCall;
        public final Map<String, List<Template>> apiCodeMap;

        public Rule(Condition condition, String apiCall, Map<String, List<Template>> apiCodeMap) {
            this.condition = condition;
            this.apiCall = apiCall;
            this.apiCodeMap = apiCodeMap;
        }
    }

    /**
     * 根据系统规则生成系统行为
     *
     * @param template  系统行为表达模板
     * @param state     当前对话状态
     * @param apiName   当前API名称
     * @param apiCode   API执行结果
     * @param apiResult API返回
     * @return 系统行为
     */
    private SystemAction genSystemAction(Template template, DialogState state, String apiName, String apiCode, JsonObject apiResult) {
        // A REQUEST action only names the slots to ask the user for; any other act carries values
        // matched against the template's slot names from the API result and the task.
        DialogAct act = template.act;
        SystemAction systemAction = new SystemAction(act);

        // 根据系统行为填充向用户requestSlots和返回的slotValues
        if (DialogAct.REQUEST == act) {
            // Copied so the action never shares the template's list, which every matching call
            // reuses.
            systemAction.setRequestSlots(new ArrayList<>(template.slots));
        } else {
            systemAction.setSlotValues(matchSlotValues(template.slots, state.getTaskState().getTask(), apiResult));
        }

        // Each action also records the API name, status code and result it was built from.
        systemAction.setApiCall(apiName);
        systemAction.setApiCode(apiCode);
        systemAction.setApiResult(apiResult);

        return systemAction;
    }

    /**
     * 判断指定任务状态是否匹配规则条件
     *
     * @param rule      策略规则
     * @param taskState 任务状态
     * @return 匹配则返回true，不匹配则返回false
     */
    private boolean isMatchRule(Rule rule, TaskState taskState) {
        // A task the current turn did not affect matches no rule.
        if (!taskState.isTaskAffected()) return false;

        Task task = taskState.getTask();
        Rule.Condition condition = rule.condition;

        // The task name must match exactly; an intent of '*' is treated like an unset one.
        if (!condition.name.equals(task.getName())) return false;

        // 只有当rule中设置了intent才判断是否相等，否则不判断
        if (condition.intent != null &&
                !"*".equals(condition.intent) &&
                !condition.intent.equals(taskState.getIntent())) {
            return false;
        }

        // 只有当rule中设置了finish才判断是否相等，否则不判断
        if (condition.finish != null) {
            if (condition.finish != task.isFinish()) return false;
        }

        return true;
    }

    /**
     * 根据系统行为的槽位模板来准备系统行为要携带的槽位值
     *
     * @param tplSlotNames 模板中槽位名称集合
     * @param task         对话状态
     * @param apiResult    api返回
     * @return 扩展槽位值集合
     */
    private List<SlotValue> matchSlotValues(List<String> tplSlotNames, final Task task, JsonObject apiResult) {
        // Candidates are gathered in priority order, API result entries first and task slot values
        // after; duplicates are kept.
        List<SlotValue> tempSlotValues = new ArrayList<>();

        // 先使用apiResult的槽位值
        if (apiResult != null) {
            for (String k : apiResult.keySet()) {
                if (tplSlotNames.contains(k)) {
                    JsonElement value = apiResult.get(k);
                    Objects.requireNonNull(value);
                    // Quotes around a string primitive are stripped, e.g. "abc" becomes abc, while
                    // numbers and booleans keep their text; objects and JSON null are ignored.
                    if (value instanceof JsonPrimitive) {
                        String realValue = value.toString().replaceAll("^\"|\"$", "");
                        tempSlotValues.add(new SlotValue(k, realValue));
                    } else if (value instanceof JsonArray) {
                        JsonArray arr = value.getAsJsonArray();
                        for (int i = 0; i < arr.size(); ++i) {
                            JsonElement valueItem = arr.get(i);
                            Objects.requireNonNull(valueItem);
                            if (valueItem instanceof JsonPrimitive) {
                                String realValue = arr.get(i).toString().replaceAll("^\"|\"$", "");
                                tempSlotValues.add(new SlotValue(k, realValue));
                            }
                        }
                    }
                }
            }
        }

        // 再使用任务内记录的槽位值
        for (SlotState slotState : task.getSlotStates()) {
            // Only slots named in the template are collected; these values come after the API's,
            // so for a shared name the API's values are consumed first.
            String slot = slotState.getSlot();
            if (!tplSlotNames.contains(slot)) continue;

            for (String value : slotState.getValues()) {
                tempSlotValues.add(new SlotValue(slot, value));
            }
        }

        // 最终结果中对系统行为模板中没有要求返回的槽位进行过滤
        List<SlotValue> targetSlotValues = new ArrayList<>();
        // Builds the output in template order with one value per template slot name. Each
        // occurrence takes the earliest unused candidate of that name, so a repeated name takes
        // the next one. Example: template [city, city, date], API city [A, B] and task date [d]
        // give city=A, city=B, date=d. A name with no candidate left gets an empty string.
        for (String slot : tplSlotNames) {
            // 查找同名槽位的索引
            int idx = -1;
            for (int i = 0; i < tempSlotValues.size(); ++i) {
                if (tempSlotValues.get(i) == null) {
                    continue;
                }

                if (tempSlotValues.get(i).slot.equals(slot)) {
                    idx = i;
                    break;
                }
            }

            // 取出同名槽位后将其标记为已使用
            SlotValue matchedSlotValue;
            if (idx != -1) {
                matchedSlotValue = tempSlotValues.get(idx);
                // Nulling keeps later positions unchanged while marking the value used; the search
                // above skips null entries.
                tempSlotValues.set(idx, null);
            } else {
                matchedSlotValue = new SlotValue(slot, "");
            }
            targetSlotValues.add(matchedSlotValue);
        }

        return targetSlotValues;
    }

    /**
     * Returns empty when the task is unaffected or complete. Otherwise the first slot, in
     * slot-state order, with more than one value yields a single SELECT. Failing that, the first
     * required slot with no value yields a REQUEST for it. If neither exists, the result is still
     * empty.
     */
    @Override
    public List<SystemAction> decide(DialogState dialogState) {
        TaskState taskState = dialogState.getTaskState();
        if (!taskState.isTaskAffected()) return Collections.emptyList();

        Task task = taskState.getTask();
        if (!task.isComplete()) {
            // 如果有槽位有多个取值，则要求用户选择
            for (SlotState slotState : task.getSlotStates()) {
                // SELECT lists every value of that slot so the user can choose one.
                if (slotState.getValues().size() > 1) {
                    String slot = slotState.getSlot();
                    List<SlotValue> slotValues = new ArrayList<>();
                    for (String value : slotState.getValues()) {
                        slotValues.add(new SlotValue(slot, value));
                    }
                    return Collections.singletonList(new SystemAction(DialogAct.SELECT, slotValues));
                }
            }

            // 如果有未填充的必要槽位，则请求用户输入
            for (SlotState slotState : task.getSlotStates()) {
                if (slotState.isRequired() && slotState.getValues().isEmpty()) {
                    SystemAction systemAction = new SystemAction(DialogAct.REQUEST);
                    systemAction.setRequestSlots(Collections.singletonList(slotState.getSlot()));
                    return Collections.singletonList(systemAction);
                }
            }
        }

        return Collections.emptyList();
    }

    /**
     * Uses only the first rule whose task condition matches, whose api_call equals apiName and
     * which lists apiCode; later rules are never checked. Example: of two rules for the same task
     * and API, only the one earlier in configuration produces actions. With no match the list is
     * empty.
     */
    @Override
    public List<SystemAction> decide(DialogState dialogState, String apiName, String apiCode, JsonObject apiResult) {
        TaskState taskState = dialogState.getTaskState();

        List<SystemAction> systemActions = new ArrayList<>();
        for (Rule rule : rules) {
            // 找到第一个匹配的规则
            if (isMatchRule(rule, taskState) && rule.apiCall.equals(apiName) && rule.apiCodeMap.containsKey(apiCode)) {
                for (Template template : rule.apiCodeMap.get(apiCode)) {
                    SystemAction systemAction = genSystemAction(template, dialogState, apiName, apiCode, apiResult);
                    systemActions.add(systemAction);
                }
                break;
            }
        }

        return systemActions;
    }
}
