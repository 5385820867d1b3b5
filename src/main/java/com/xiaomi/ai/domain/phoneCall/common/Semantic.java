/*
 * Holds the semantic result of a phone-call query: domain, action, score, recall pattern, dialog
 * status, icsf data and a list of InnerSlot entries keyed by SlotEnum. Slot writes go through
 * setSlot, which rebuilds the list through list2Map and map2List, so one slot per SlotEnum remains
 * afterwards. Single-argument setters overwrite the stored slot. The setters taking isCurrent
 * merge dialog turns: current-turn values mostly replace the stored one only when non-blank or
 * non-default, while carried-over values fill a slot only when it is still blank or default. Typed
 * getters read the raw slot text back and fall back to defaults where a slot is missing.
 */
package com.xiaomi.ai.domain.phoneCall.common;

import com.google.gson.JsonObject;
import com.xiaomi.ai.domain.phoneCall.common.intent.InnerSlot;
import com.xiaomi.ai.domain.phoneCall.common.intent.SlotEnum;
import com.xiaomi.ai.domain.phoneCall.common.multiturn.DialogAction;
import com.xiaomi.ai.domain.phoneCall.common.multiturn.DialogStatus;
import com.xiaomi.ai.domain.phoneCall.parser.utils.PhoneStringUtils;
import com.xiaomi.ai.nlp.lm.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 返回结果的语义化形式
 */
public class Semantic {

    /**
     * Default domain for every new instance until setDomain replaces it.
     */
    public static final String DOMAIN_NAME = "phonecall";
    public static final String ACTION_DEFAULT_VALUE = "";

    /**
     * 从第一轮对话开始计数，单轮也算在内
     */
    private int processRound = 1;
    /**
     * 是否是多轮补槽
     */
    private boolean isMultiTurn = false;
    /**
     * 所有槽信息全放到列表里
     */
    public List<InnerSlot> slots = new ArrayList<>();
    /**
     * 领域
     */
    private String domain = DOMAIN_NAME;
    /**
     * 预处理后的query
     */
    private String query = "";
    /**
     * 算法结果打分
     */
    private double score = 0D;

    /**
     * action
     */
    private String action = ACTION_DEFAULT_VALUE;
    /**
     * 记录这个意图识别模式
     */
    private RecallPatternEnum recallPattern;

    /**
     * icsf信息
     */
    private JsonObject icsf;

    /**
     * 当前对话处理状态
     */
    private DialogStatus dialogStatus;

    // -------------------------------------------------------- 槽信息处理

    /**
     * 移除槽
     */
    public void deleteSlot(SlotEnum slotEnum) {
        // Going through the map also collapses duplicate SlotEnum entries and may reorder the
        // remaining slots; deleting a slot that is absent changes nothing else.
        Map<SlotEnum, InnerSlot> slotMap = list2Map();
        slotMap.remove(slotEnum);
        this.slots = map2List(slotMap);
    }

    /**
     * Whenever CallMode.fromString yields null for the stored text, DEFAULT is returned instead,
     * so this getter never returns null; the isCurrent setter tests against DEFAULT to decide
     * whether the mode is still unset.
     */
    public CallMode getCallMode() {
        CallMode callMode = CallMode.fromString(getRawValue(SlotEnum.CALL_MODE));
        return null != callMode ? callMode : CallMode.DEFAULT;
    }

    /**
     * Falls back to CardType.DEFAULT whenever fromString yields null, so the result is never null.
     */
    public CardType getCardType() {
        CardType cardType = CardType.fromString(getRawValue(SlotEnum.CARD_TYPE));
        return null != cardType ? cardType : CardType.DEFAULT;
    }

    /**
     * NORMAL is the fallback here, and setNameType treats NORMAL as "not set yet".
     */
    public NameType getNameType() {
        NameType nameType = NameType.fromString(getRawValue(SlotEnum.NAME_TYPE));
        return null != nameType ? nameType : NameType.NORMAL;
    }

    /**
     * Returns the slot's normalized form rather than its raw text; null when the slot is missing.
     */
    public String getNormalValue(SlotEnum slotEnum) {
        InnerSlot innerSlot = getSlot(slotEnum);
        return innerSlot == null ? null : innerSlot.normalValue;
    }

    public String getRawValue(SlotEnum slotEnum) {
        InnerSlot innerSlot = getSlot(slotEnum);
        return innerSlot == null ? null : innerSlot.value;
    }

    /**
     * Stored text is normalized by normZhPhoneNumberToArabic before parsing; a missing slot gives
     * null, and text that does not come out as an integer makes Integer.valueOf throw
     * NumberFormatException.
     */
    public Integer getSelectIndex() {
        String indexRaw = getRawValue(SlotEnum.INDEX);
        return indexRaw == null ? null : Integer.valueOf(PhoneStringUtils.normZhPhoneNumberToArabic(indexRaw));
    }

    /**
     * Filters on each slot's turn flag, so true gives slots written for the current turn and false
     * gives carried-over ones.
     */
    public List<String> getSlotName(boolean isCurrent) {
        List<String> result = new ArrayList<>();
        for (InnerSlot slot : slots) {
            if (slot.isCurrentTurn == isCurrent) {
                result.add(slot.slotEnum.getText());
            }
        }
        return result;
    }

    /**
     * Keeps only the first slot for each SlotEnum before collecting, because Collectors.toMap
     * throws IllegalStateException on duplicate keys; first-wins matches getSlot. Example: slots
     * [NAME a, CITY b, NAME c] give a map of NAME→a and CITY→b.
     */
    public Map<SlotEnum, InnerSlot> list2Map() {
        List<InnerSlot> temp = new ArrayList<>();
        Set<SlotEnum> set = new HashSet<>();
        for (InnerSlot slot : this.slots) {
            if (!set.contains(slot.slotEnum)) {
                set.add(slot.slotEnum);
                temp.add(slot);
            }
        }
        return temp.stream().collect(Collectors.toMap(slot -> slot.slotEnum, slot -> slot));
    }

    /**
     * Plain setters like this overwrite any stored slot unconditionally; null is ignored here so
     * an existing mode survives.
     */
    public void setCallMode(CallMode callMode) {
        if (callMode != null) {
            setSlot(SlotEnum.CALL_MODE, new InnerSlot(SlotEnum.CALL_MODE, callMode.getText()));
        }
    }

    public void setCardType(CardType cardType) {
        if (cardType != null) {
            setSlot(SlotEnum.CARD_TYPE, new InnerSlot(SlotEnum.CARD_TYPE, cardType.getText()));
        }
    }

    public void setCity(String city) {
        setSlot(SlotEnum.CITY, new InnerSlot(SlotEnum.CITY, city));
    }

    public void setCompany(String company) {
        setSlot(SlotEnum.COMPANY, new InnerSlot(SlotEnum.COMPANY, company));
    }

    /**
     * false is stored as the text "false", which getHandFree reads back as false.
     */
    public void setHandFree(boolean isHandFree) {
        setSlot(SlotEnum.HAND_FREE, new InnerSlot(SlotEnum.HAND_FREE, String.valueOf(isHandFree)));
    }

    public void setHeadNum(String headNum) {
        if (headNum != null) {
            headNum = PhoneStringUtils.normZhPhoneNumberToArabic(headNum);
            setSlot(SlotEnum.HEAD_NUM, new InnerSlot(SlotEnum.HEAD_NUM, headNum));
        }
    }

    public void setMessageText(String messageText) {
        if (messageText!=null){
            setSlot(SlotEnum.TEXT, new InnerSlot(SlotEnum.TEXT, messageText));
        }
    }

    public void setName(String name) {
        if (name != null) {
            setSlot(SlotEnum.NAME, new InnerSlot(SlotEnum.NAME, name));
        }
    }

    public void setNameType(NameType nameType) {
        if (nameType != null) {
            setSlot(SlotEnum.NAME_TYPE, new InnerSlot(SlotEnum.NAME_TYPE, nameType.getText()));
        }
    }

    public void setRelativeName(String relativeName) {
        if (relativeName != null) {
            setSlot(SlotEnum.RELATIVE_NAME, new InnerSlot(SlotEnum.RELATIVE_NAME, relativeName));
        }
    }

    public void setSelectIndex(Integer selectIndex) {
        if (selectIndex != null) {
            setSlot(SlotEnum.INDEX, new InnerSlot(SlotEnum.INDEX, String.valueOf(selectIndex)));

        }
    }

    /**
     * The map key comes from the slot argument, not innerSlot.slotEnum, so callers pass matching
     * values. A fresh list replaces the old one, so lists previously returned by getSlots no
     * longer see later writes, and slot order follows the map rather than insertion order.
     */
    public void setSlot(SlotEnum slot, InnerSlot innerSlot) {
        Map<SlotEnum, InnerSlot> slotMap = list2Map();
        slotMap.put(slot, innerSlot);
        this.slots = map2List(slotMap);
    }

    public void setTag(String tag) {
        if (tag != null) {
            setSlot(SlotEnum.TAG, new InnerSlot(SlotEnum.TAG, tag));
        }
    }

    /**
     * Runs the text through normZhPhoneNumberToArabic before storing, the same normalization
     * getSelectIndex applies before parsing.
     */
    public void setTailNum(String tailNum) {
        setSlot(SlotEnum.TAIL_NUM, new InnerSlot(SlotEnum.TAIL_NUM,
                PhoneStringUtils.normZhPhoneNumberToArabic(tailNum)));

    }

    /**
     * A current-turn DEFAULT is skipped so it cannot erase a mode set earlier; a carried-over mode
     * fills in only while getCallMode still reports DEFAULT, so a stored non-default mode is left
     * as is.
     */
    public void setCallMode(CallMode callMode, boolean isCurrent) {
        if (isCurrent) {
            if (!CallMode.DEFAULT.equals(callMode)) {
                setSlot(SlotEnum.CALL_MODE, new InnerSlot(SlotEnum.CALL_MODE, callMode.getText(),isCurrent));
            }
        } else {
            if (CallMode.DEFAULT.equals(getCallMode())) {
                setSlot(SlotEnum.CALL_MODE, new InnerSlot(SlotEnum.CALL_MODE, callMode.getText(),isCurrent));
            }
        }
    }

    /**
     * Same merge rule as setCallMode, with CardType.DEFAULT meaning unset.
     */
    public void setCardType(CardType cardType, boolean isCurrent) {
        if (isCurrent) {
            if (!CardType.DEFAULT.equals(cardType)) {
                setSlot(SlotEnum.CARD_TYPE, new InnerSlot(SlotEnum.CARD_TYPE, cardType.getText(),isCurrent));
            }
        } else {
            if (CardType.DEFAULT.equals(getCardType())) {
                setSlot(SlotEnum.CARD_TYPE, new InnerSlot(SlotEnum.CARD_TYPE, cardType.getText(),isCurrent));
            }
        }
    }

    /**
     * The current turn overwrites even with a blank value, unlike setName; a carried-over city
     * fills only a blank or missing one.
     */
    public void setCity(String cityM, boolean isCurrent) {
        if (isCurrent) {
            setSlot(SlotEnum.CITY, new InnerSlot(SlotEnum.CITY, cityM,isCurrent));
        } else {
            if (StringUtils.isBlank(getCity())) {
                setSlot(SlotEnum.CITY, new InnerSlot(SlotEnum.CITY, cityM,isCurrent));
            }
        }
    }

    /**
     * Same rule as setCity: current turn always writes, carried-over only fills a blank company.
     */
    public void setCompany(String companyM, boolean isCurrent) {
        if (isCurrent) {
            setSlot(SlotEnum.COMPANY, new InnerSlot(SlotEnum.COMPANY, companyM,isCurrent));
        } else {
            if (StringUtils.isBlank(getCompany())) {
                setSlot(SlotEnum.COMPANY, new InnerSlot(SlotEnum.COMPANY, companyM,isCurrent));
            }
        }
    }

    /**
     * In the current turn hand-free can only be switched on; passing false leaves whatever is
     * stored.
     */
    public void setHandFree(boolean isHandFreeM, boolean isCurrent) {
        if (isCurrent) {
            if (isHandFreeM) {
                setSlot(SlotEnum.HAND_FREE, new InnerSlot(SlotEnum.HAND_FREE, String.valueOf(isHandFreeM),isCurrent));
            }
        } else {
            // A carried-over value is written only when hand-free is not already on.
            if (!getHandFree()) {
                setSlot(SlotEnum.HAND_FREE, new InnerSlot(SlotEnum.HAND_FREE, String.valueOf(isHandFreeM),isCurrent));
            }
        }
    }

    /**
     * Blank current-turn text is ignored so it cannot wipe text carried from an earlier turn.
     */
    public void setMessageText(String messageTextM, boolean isCurrent) {
        if (isCurrent) {
            if (!StringUtils.isBlank(messageTextM)) {
                setSlot(SlotEnum.TEXT, new InnerSlot(SlotEnum.TEXT, messageTextM,isCurrent));
            }
        } else {
            if (StringUtils.isBlank(getMessageText())) {
                setSlot(SlotEnum.TEXT, new InnerSlot(SlotEnum.TEXT, messageTextM,isCurrent));
            }
        }
    }

    /**
     * getName returns "" for a missing slot, so the carried-over branch fills both missing and
     * blank names. Example: stored name blank, setName("x", false) writes x; a later setName("",
     * true) is ignored and x stays.
     */
    public void setName(String nameM, boolean isCurrent) {
        if (isCurrent) {
            if (!StringUtils.isBlank(nameM)) {
                setSlot(SlotEnum.NAME, new InnerSlot(SlotEnum.NAME, nameM,isCurrent));
            }
        } else {
            if (StringUtils.isBlank(getName())) {
                setSlot(SlotEnum.NAME, new InnerSlot(SlotEnum.NAME, nameM,isCurrent));
            }
        }
    }

    /**
     * Carried-over type is written only while getNameType reports NORMAL, which includes a missing
     * or unrecognized slot.
     */
    public void setNameType(NameType nameTypeM, boolean isCurrent) {
        if (isCurrent) {
            if (!NameType.NORMAL.equals(nameTypeM)) {
                setSlot(SlotEnum.NAME_TYPE, new InnerSlot(SlotEnum.NAME_TYPE, nameTypeM.getText(),isCurrent));
            }
        } else {
            if (NameType.NORMAL.equals(getNameType())) {
                setSlot(SlotEnum.NAME_TYPE, new InnerSlot(SlotEnum.NAME_TYPE, nameTypeM.getText(),isCurrent));
            }
        }
    }

    public void setRelativeName(String relativeNameM, boolean isCurrent) {
        if (isCurrent) {
            if (!StringUtils.isBlank(relativeNameM)) {
                setSlot(SlotEnum.RELATIVE_NAME, new InnerSlot(SlotEnum.RELATIVE_NAME, relativeNameM,isCurrent));
            }
        } else {
            if (StringUtils.isBlank(getRelativeName())) {
                setSlot(SlotEnum.RELATIVE_NAME, new InnerSlot(SlotEnum.RELATIVE_NAME, relativeNameM,isCurrent));
            }
        }
    }

    /**
     * The carried-over branch needs both no stored index and a non-null argument, so a null value
     * never writes a slot in either branch.
     */
    public void setSelectIndex(Integer selectIndexM, boolean isCurrent) {
        if (isCurrent) {
            if (selectIndexM != null) {
                setSlot(SlotEnum.INDEX, new InnerSlot(SlotEnum.INDEX, String.valueOf(selectIndexM),isCurrent));
            }
        } else {
            if (getSelectIndex() == null && selectIndexM != null) {
                setSlot(SlotEnum.INDEX, new InnerSlot(SlotEnum.INDEX, String.valueOf(selectIndexM),isCurrent));
            }
        }
    }

    public void setTag(String tagM, boolean isCurrent) {
        if (isCurrent) {
            if (!StringUtils.isBlank(tagM)) {
                setSlot(SlotEnum.TAG, new InnerSlot(SlotEnum.TAG, tagM,isCurrent));
            }
        } else {
            if (StringUtils.isBlank(getTag())) {
                setSlot(SlotEnum.TAG, new InnerSlot(SlotEnum.TAG, tagM,isCurrent));
            }
        }
    }

    /**
     * Normalization happens before the blank check, so the check and the stored value both use the
     * normalized text.
     */
    public void setTailNum(String tailNumM, boolean isCurrent) {
        tailNumM = PhoneStringUtils.normZhPhoneNumberToArabic(tailNumM);
        if (isCurrent) {
            if (!StringUtils.isBlank(tailNumM)) {
                setSlot(SlotEnum.TAIL_NUM, new InnerSlot(SlotEnum.TAIL_NUM, tailNumM,isCurrent));
            }
        } else {
            if (StringUtils.isBlank(getTailNum())) {
                setSlot(SlotEnum.TAIL_NUM, new InnerSlot(SlotEnum.TAIL_NUM, tailNumM,isCurrent));
            }
        }

    }

    /**
     * Same flow as setTailNum: normalize first, then apply the current or carried-over rule.
     */
    public void setHeadNum(String headNumM, boolean isCurrent) {
        headNumM = PhoneStringUtils.normZhPhoneNumberToArabic(headNumM);
        if (isCurrent) {
            if (!StringUtils.isBlank(headNumM)) {
                setSlot(SlotEnum.HEAD_NUM, new InnerSlot(SlotEnum.HEAD_NUM, headNumM,isCurrent));
            }
        } else {
            if (StringUtils.isBlank(getHeadNum())) {
                setSlot(SlotEnum.HEAD_NUM, new InnerSlot(SlotEnum.HEAD_NUM, headNumM,isCurrent));
            }
        }
    }

    /**
     * Stores raw and normalized name together; only the raw name decides blankness, so a null or
     * blank normName is still written alongside a non-blank name.
     */
    public void setName(String name, String normName, boolean isCurrent) {
        if (isCurrent) {
            if (!StringUtils.isBlank(name)) {
                setSlot(SlotEnum.NAME, new InnerSlot(SlotEnum.NAME, name,normName,isCurrent));
            }
        } else {
            if (StringUtils.isBlank(getName())) {
                setSlot(SlotEnum.NAME, new InnerSlot(SlotEnum.NAME, name, normName,isCurrent));
            }
        }
    }


    /**
     * Copies the values into a new list, so later map changes do not affect it; order is the map's
     * iteration order.
     */
    public static List<InnerSlot> map2List(Map<SlotEnum, InnerSlot> slotMap) {
        return new ArrayList<>(slotMap.values());
    }

    /**
     * Replaces the list instead of clearing it, so a list obtained earlier from getSlots keeps its
     * contents.
     */
    public void clearSlots() {
        this.slots = new ArrayList<>();
    }

    public String getAction() {
        return action;
    }

    public String getCity() {
        return getRawValue(SlotEnum.CITY);
    }

    public String getCompany() {
        return getRawValue(SlotEnum.COMPANY);
    }

    public DialogAction getDialogAction() {
        return DialogAction.fromString(getRawValue(SlotEnum.USER_DIALOG_ACT));
    }

    public DialogStatus getDialogStatus() {
        return dialogStatus;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * Boolean.valueOf is true only for "true" in any case and false for null, so a missing slot
     * reads as hand-free off.
     */
    public Boolean getHandFree() {
        return Boolean.valueOf(getRawValue(SlotEnum.HAND_FREE));
    }

    public String getHeadNum() {
        return getRawValue(SlotEnum.HEAD_NUM);
    }

    public JsonObject getIcsf() {
        return icsf;
    }

    public String getMessageText() {
        return getRawValue(SlotEnum.TEXT);
    }

    /**
     * Returns "" instead of null, which lets the isCurrent name setters use a plain blank check.
     */
    public String getName() {
        String name = getRawValue(SlotEnum.NAME);
        return name == null ? "" : name;
    }

    /**
     * Returns "" when the slot or its normalized value is missing.
     */
    public String getNormName() {
        String normName = getNormalValue(SlotEnum.NAME);
        return normName == null ? "" : normName;
    }

    public int getProcessRound() {
        return processRound;
    }

    public String getQuery() {
        return query;
    }

    public RecallPatternEnum getRecallPattern() {
        return recallPattern;
    }

    public String getRelativeName() {
        return getRawValue(SlotEnum.RELATIVE_NAME);
    }

    public double getScore() {
        return score;
    }

    /**
     * Linear scan returning the first slot with this SlotEnum, consistent with list2Map's
     * first-wins rule; null when none matches.
     */
    public InnerSlot getSlot(SlotEnum slotEnum) {
        return slots.stream().filter(x -> x.slotEnum == slotEnum).findFirst().orElse(null);
    }

    /**
     * Returns the live list, so edits to it change this object until the next setter replaces the
     * list.
     */
    public List<InnerSlot> getSlots() {
        return slots;
    }

    public String getTag() {
        return getRawValue(SlotEnum.TAG);
    }

    public String getTailNum() {
        return getRawValue(SlotEnum.TAIL_NUM);
    }

    public boolean isMultiTurn() {
        return isMultiTurn;
    }

    /**
     * 仅保留参数中的槽信息
     */
    public void keepSlots(List<String> slotNames) {
        // Compares each slot's slotEnum.slotName with the given names; order and any duplicates
        // are kept because no map is involved, and an empty list removes every slot.
        this.slots = this.slots.stream().filter(x -> slotNames.contains(x.slotEnum.slotName)).collect(Collectors.toList());
    }


    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Stored as an ordinary slot, so getDialogAction reads it back and keepSlots or clearSlots can
     * drop it.
     */
    public void setDialogAction(DialogAction dialogAction) {
        if (dialogAction != null) {
            setSlot(SlotEnum.USER_DIALOG_ACT, new InnerSlot(SlotEnum.USER_DIALOG_ACT, dialogAction.getText()));
        }
    }

    public void setDialogStatus(DialogStatus dialogStatus) {
        this.dialogStatus = dialogStatus;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setIcsf(JsonObject icsf) {
        this.icsf = icsf;
    }

    public void setMultiTurn(boolean multiTurn) {
        isMultiTurn = multiTurn;
    }

    public void setProcessRound(int processRound) {
        this.processRound = processRound;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setRecallPattern(RecallPatternEnum recallPattern) {
        this.recallPattern = recallPattern;
    }

    public void setScore(double score) {
        this.score = score;
    }

    /**
     * Stores the given list as is, with no duplicate check; getSlot then sees the first of any
     * duplicates, and the next setSlot collapses them.
     */
    public void setSlots(List<InnerSlot> slots) {
        this.slots = slots;
    }

}
