/*
 * Holds the slot state of one alarm, reminder or timer turn in a dialogue: the parsed time slots,
 * the repeat circle, the event text, the keyword type, the lists of device alarms and the dialogue
 * and session status. Most setters only store a value. setOperation, setCircle and
 * updateKeywordType merge the new value into the current one, and setEvent trims a suffix.
 * updateAction2 and updateAction3 choose the action from the gap between eventTimestamp and
 * relativeTimestamp plus keywords in the query, so those timestamps and slots must be filled
 * before either is called. The *ToSpeak and toDisplay methods build Chinese reply fragments from
 * the same fields, and the whole object travels as Gson JSON, with a "#"-prefixed form in the old
 * slot.
 */
package com.xiaomi.ai.domain.alarm.common;

import com.xiaomi.ai.domain.alarm.base.ActionConsts;
import com.xiaomi.ai.domain.alarm.base.ActionTransaction;
import com.xiaomi.ai.domain.alarm.base.AnswerType;
import com.xiaomi.ai.domain.alarm.base.DialogStatus;
import com.xiaomi.ai.domain.alarm.base.QuestionType;
import com.xiaomi.ai.domain.alarm.base.SessionStatus;
import com.xiaomi.ai.domain.alarm.recognizer.CircleRecognizer;
import com.xiaomi.ai.domain.alarm.recognizer.RecognizeResult;
import com.xiaomi.ai.domain.alarm.utils.GsonUtils;
import com.xiaomi.ai.domain.alarm.utils.KeywordUtils;
import com.xiaomi.ai.domain.alarm.utils.TimeUtils;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class AlarmIntention {
  private String query;
  private String action;
  private String domain;
  private String operation;
  private double score;
  /**
   * Whether all slots for the intention are filled; hasEnoughSlotForCreateIntention and the
   * no-argument setDialogStatus read it.
   */
  private boolean complete;

  /**
   * dateTime, duration and offset hold JSON text: circleTimeToSpeak reads a "token" key from them,
   * and updateDurationForMiaiReminder parses duration and adds start keys to it.
   */
  private String duration;
  private String dateTime;
  private String endDateTime;
  private String offset;
  /**
   * Starts as the ONCE circle name, so the field is not empty and the first setCircle call already
   * merges through Circle.select instead of plainly assigning.
   */
  private String circle = Circle.ONCE.getName();
  private String circleExtra = "";
  private boolean repeatRinging = false;
  private String eventName;
  private String eventOrigin;
  private String relationship;
  private String dateTimeOrigin;
  private String durationOrigin;
  private String anniversaryQueryType;
  private String func;
  private String ringtoneQuery;
  private String ringtoneType;
  // 用来标记 ringtoneQuery 的槽位是否被填充
  private Boolean isFilledRingtoneQuery = false;
  private KeywordType keywordType = KeywordType.DEFAULT;

  /**
   * The system zone is only a default; toDisplay and updateDurationForMiaiReminder format times in
   * whatever zone id is stored here.
   */
  private String timeZoneId = ZoneId.systemDefault().getId();
  /**
   * The reference "now" in milliseconds; updateAction2 and updateAction3 subtract it from
   * eventTimestamp to get the gap that picks timer, alarm or reminder.
   */
  private long relativeTimestamp = new DateTime().getMillis();
  private long parserTimestamp;
  private long eventTimestamp;

  private boolean isAllToOperate = false; // 全选操作
  private OperateFilterType operateFilterType = OperateFilterType.DEFAULT; // 全选范围
  private List<Integer> selectedIndexes = new ArrayList<>(); // 选出的要操作的闹钟编号
  private AnswerType answerType = AnswerType.DEFAULT;

  private QuestionType prevQuestionType = QuestionType.DEFAULT;

  private boolean noUploadData = false;
  private boolean isExistOtherDeviceReminderData = false; // 是否存在其他设备的闹钟

  /**
   * Alarm lists are kept as net.sf.json arrays; the setters and the copy constructor store the
   * given array itself, so callers share one instance.
   */
  private JSONArray alarmItems = new JSONArray();
  private JSONArray otherDeviceAlarmItems = new JSONArray();
  private ActionTransaction actionTransaction = ActionTransaction.DEFAULT;

  private QuestionType questionType = QuestionType.DEFAULT;

  // originalAlarmItemsCount : 闹钟数量, 默认 -1
  private int originalAlarmItemsCount = -1;

  // selectedAlarmItemsCount : 被选中的闹钟数量, 默认 -1
  private int selectedAlarmItemsCount = -1;

  // selectedAlarmItemsCountByStatus : 被选中闹钟的状态数量, 默认 -1
  private int selectedAlarmItemsCountByStatus = -1;

  // otherDeviceAlarmItemsCount : 其他设备的闹钟数量, 默认 -1
  private int otherDeviceAlarmItemsCount = -1;

  private boolean isMidnightCondition = false;
  private String reminder;
  private Type type = Type.SUCCESS;
  private String event;

  private String timeReminder;

  private int processingRound = 0;
  /**
   * Field initializers run in declaration order, so relativeTimestamp is already set here and a
   * new object starts with conversationId equal to its creation time.
   */
  private long conversationId = relativeTimestamp;
  /**
   * Both statuses are stored as enum names in strings, and the getters turn them back with
   * Enum.valueOf, which throws IllegalArgumentException for a string that is not a constant name.
   */
  private String sessionStatus = SessionStatus.START.name();
  private String dialogStatus = DialogStatus.FINISH.toString();
  private int dialog_round;
  private String IntentName;
  /**
   * Filled by setQuestionTypeAndSkillAction from the question type: "confirm" for yes/no and
   * all-or-not questions, "select" for which-one questions.
   */
  private List<String> skillActions = new ArrayList<>();

  private Boolean time_is_lunar = false;

  private String nick_name;
  private long originEventTimestamp;

  /**
   * Every constructor except the copy constructor goes through here, so the domain starts as
   * "alarm".
   */
  public AlarmIntention() {
    setDomain("alarm");
  }

  public AlarmIntention(String query) {
    this();
    setQuery(query);
    setComplete(false);
  }

  /**
   * Copies the time, circle, filter, ringtone and dialogue fields; query, action, score, domain,
   * complete, selectedIndexes, the counts and sessionStatus are not copied and keep their
   * initializer values, and domain stays null because this() is not called.
   */
  public AlarmIntention(AlarmIntention other) {
    this.type = other.type;
    this.operation = other.operation;
    this.duration = other.duration;
    this.dateTime = other.dateTime;
    this.endDateTime = other.endDateTime;
    this.offset = other.offset;
    this.circle = other.circle;
    this.circleExtra = other.circleExtra;
    this.timeZoneId = other.timeZoneId;
    this.event = other.event;
    this.reminder = other.reminder;
    this.relativeTimestamp = other.relativeTimestamp;
    this.parserTimestamp = other.parserTimestamp;
    this.eventTimestamp = other.eventTimestamp;
    // Only the reference is copied, so both objects read and change one alarmItems array.
    this.alarmItems = other.alarmItems;
    this.isAllToOperate = other.isAllToOperate();
    this.operateFilterType = other.operateFilterType;
    this.isMidnightCondition = other.isMidnightCondition;
    this.processingRound = other.processingRound;
    this.conversationId = other.conversationId;
    this.dialogStatus = other.dialogStatus;
    this.repeatRinging = other.repeatRinging;
    this.ringtoneQuery = other.ringtoneQuery;
    this.ringtoneType = other.ringtoneType;
    // keywordType is still DEFAULT at this point, so the copied value is the result of merging the
    // other object's type into DEFAULT through KeywordType.update.
    this.keywordType = this.keywordType.update(other.getKeywordType());
    this.isFilledRingtoneQuery = other.isFilledRingtoneQuery;
  }

  public AlarmIntention(String query, String action, Double score, String operation) {
    this();

    setQuery(query);
    setAction(action);
    setOperation(operation);
    setScore(score);
  }

  /**
   * Reads the old slot form written by toAlarmIntentionOldSlot; null or empty input gives null
   * instead of an object.
   */
  public static AlarmIntention fromAlarmIntentionOld(String s) {
    if (StringUtils.isEmpty(s)) {
      return null;
    }
    // replaceFirst takes a regex and removes the first "#" wherever it occurs; for text from
    // toAlarmIntentionOldSlot that is the leading marker.
    String json = s.replaceFirst("#", "");

    return GsonUtils.gson().fromJson(json, AlarmIntention.class);
  }

  /**
   * 设置问题类型, 并按问题类型填充 skillActions
   */
  private void setQuestionTypeAndSkillAction(QuestionType questionType) {
    // Any other question type stores only the type and leaves the current skillActions list as it
    // was.
    this.questionType = questionType;
    switch (questionType) {
      case ALL_OR_NOT:
      case YES_OR_NO:
        // singletonList is immutable, so it is wrapped in an ArrayList to let later code add to or
        // change the list.
        setSkillActions(new ArrayList<>(Collections.singletonList("confirm")));
        break;
      case WHICH_ONE:
        setSkillActions(new ArrayList<>(Collections.singletonList("select")));
        break;
      default:
        // do nothing
    }
  }

  /**
   * Public entry to the private setter; setQuestionType, by contrast, changes only the type and
   * never touches skillActions.
   */
  public void updateQuestionTypeAndSkillAction(QuestionType questionType) {
    setQuestionTypeAndSkillAction(questionType);
  }

  public String getAction() {
    return this.action;
  }

  public ActionTransaction getActionTransaction() {
    return actionTransaction;
  }

  public JSONArray getAlarmItems() {
    return alarmItems;
  }

  public String getAnniversaryQueryType() {
    return anniversaryQueryType;
  }

  public AnswerType getAnswerType() {
    return answerType;
  }

  public String getCircle() {
    return circle;
  }

  public String getCircleExtra() {
    return circleExtra;
  }

  public long getConversationId() {
    return conversationId;
  }

  public String getDateTime() {
    return dateTime;
  }

  public String getDateTimeOrigin() {
    return dateTimeOrigin;
  }

  public int getDialogRound() {
    return dialog_round;
  }

  /**
   * Parses the stored name each call; a value read from JSON that is not a DialogStatus constant
   * name makes this throw.
   */
  public DialogStatus getDialogStatus() {
    return Enum.valueOf(DialogStatus.class, dialogStatus);
  }

  public String getDomain() {
    return domain;
  }

  public String getDuration() {
    return duration;
  }

  public String getDurationOrigin() {
    return durationOrigin;
  }

  public String getEndDateTime() {
    return endDateTime;
  }

  public String getEvent() {
    return event;
  }

  public String getEventName() {
    return eventName;
  }

  public String getEventOrigin() {
    return eventOrigin;
  }

  public long getEventTimestamp() {
    return eventTimestamp;
  }

  public boolean getFilledRingtoneQuery() {
    return this.isFilledRingtoneQuery;
  }

  public String getFunc() {
    return func;
  }

  public String getIntentName() {
    return IntentName;
  }

  public boolean getIsMidnightCondition() {
    return isMidnightCondition;
  }

  public KeywordType getKeywordType() {
    return keywordType;
  }

  public String getNick_name() {
    return nick_name;
  }

  /**
   * 获得原始闹钟ItemsCount
   *
   * @return originalAlarmItemsCount
   */
  public int getOriginalAlarmItemsCount() {
    return originalAlarmItemsCount;
  }

  public String getOffset() {
    return this.offset;
  }

  public OperateFilterType getOperateFilterType() {
    return this.operateFilterType;
  }

  public String getOperation() {
    return this.operation;
  }

  public long getOriginEventTimestamp() {
    return originEventTimestamp;
  }

  public JSONArray getOtherDeviceAlarmItems() {
    return otherDeviceAlarmItems;
  }

  public int getOtherDeviceAlarmItemsCount() {
    return otherDeviceAlarmItemsCount;
  }

  public long getParserTimestamp() {
    return parserTimestamp;
  }

  public QuestionType getPrevQuestionType() {
    return this.prevQuestionType;
  }

  public int getProcessingRound() {
    return processingRound;
  }

  public String getQuery() {
    return query;
  }

  public QuestionType getQuestionType() {
    return questionType;
  }

  public String getRelationship() {
    return relationship;
  }

  public long getRelativeTimestamp() {
    return relativeTimestamp;
  }

  public String getReminder() {
    return reminder;
  }

  public boolean getRepeatRinging() {
    return repeatRinging;
  }

  public String getRingtoneQuery() {
    return ringtoneQuery;
  }

  public String getRingtoneType() {
    return ringtoneType;
  }

  public double getScore() {
    return score;
  }

  public int getSelectedAlarmItemsCount() {
    return selectedAlarmItemsCount;
  }

  /**
   * 获得被选中闹钟的状态数量
   *
   * @return selectedAlarmItemsCountByStatus
   */
  public int getSelectedAlarmItemsCountByStatus() {
    return selectedAlarmItemsCountByStatus;
  }

  public List<Integer> getSelectedIndexes() {
    return this.selectedIndexes;
  }

  public SessionStatus getSessionStatus() {
    return Enum.valueOf(SessionStatus.class, sessionStatus);
  }

  public List<String> getSkillActions() {
    return this.skillActions;
  }

  public String getTimeReminder() {
    return timeReminder;
  }

  public String getTimeZoneId() {
    return timeZoneId;
  }

  public Boolean getTime_is_lunar() {
    return time_is_lunar;
  }

  public Type getType() {
    return this.type;
  }

  /**
   * True only when an action is set, the action is not "not_supported", the operation is "create"
   * and either a dateTime or an offset is set; a duration alone is not enough.
   */
  public boolean hasEnoughSlotForCreateIntention() {
    return isSetAction() && !isActionNotSupported() && isCreateOperation() && isSetSpecifiedTime();
  }

  public boolean isActionNotSupported() {
    return "not_supported".equals(getAction());
  }

  public boolean isAllToOperate() {
    return this.isAllToOperate;
  }

  public boolean isBirthDay() {
    return keywordType == KeywordType.BIRTHDAY
        || keywordType == KeywordType.BIRTHDAY_REMINDER;
  }

  public boolean isComplete() {
    return complete;
  }

  public boolean isCompletedCreateIntention() {
    return hasEnoughSlotForCreateIntention() && isComplete();
  }

  public boolean isCreateOperation() {
    return "create".equals(operation);
  }

  public boolean isCreateTimerSuccessIntention() {
    return "timer".equals(getAction())
        && "create".equals(getOperation())
        && isComplete();
  }

  public Boolean isCycleCircle() {
    return Circle.isCycleCircle(circle);
  }

  public boolean isExam() {
    return keywordType == KeywordType.EXAM_ORDINARY
        || keywordType == KeywordType.EXAM_SPECIAL;
  }

  public boolean isExistOtherDeviceReminderData() {
    return isExistOtherDeviceReminderData;
  }

  /**
   * Returns true when the event is one of the placeholder words "空", "闹钟" or "倒计时", which
   * isSetEvent then treats as no event.
   */
  public boolean isFilledEvent() {
    return "空".equals(getEvent())
        || "闹钟".equals(getEvent())
        || "倒计时".equals(getEvent());
  }

  public boolean isFirstIntention() {
    return this.dialog_round == 1;
  }

  public boolean isFirstRound() { // 是否是首轮交互
    return getDialogRound() == 1;
  }

  public boolean isGuide() {
    return "guide".equals(operation);
  }

  public boolean isInheritIntention() {
    return getDialogRound() != 1;
  }

  public boolean isInheritRound() { // 是否不是首轮交互
    return getDialogRound() != 1;
  }

  public boolean isMe() {
    return "我".equals(eventName);
  }

  /**
   * True for any of the six anniversary keyword types, with or without the reminder variant.
   */
  public boolean isNeedWritePortraitIntention() {
    return isPortraitIntention() || isNotPortraitIntention();
  }

  public boolean isNoUploadData() {
    return noUploadData;
  }

  /**
   * A null or empty operation counts as neither create nor non-create, so this and
   * isCreateOperation can both be false.
   */
  public boolean isNonCreateOperation() {
    return StringUtils.isNotEmpty(operation) && !isCreateOperation();
  }

  public boolean isNotPortraitIntention() {
    return keywordType == KeywordType.BIRTHDAY_REMINDER
        || keywordType == KeywordType.LOVEDAY_REMINDER
        || keywordType == KeywordType.WEDDINGDAY_REMINDER;
  }

  public boolean isOffset() {
    return StringUtils.isNotBlank(getOffset());
  }

  public Boolean isOnceCircle() {
    return Circle.isOnceCircle(circle);
  }

  public boolean isOriginAlarmSetTime() {
    return isSetOriginDateTime()
        || isSetOriginDuration();
  }

  public boolean isPortraitIntention() {
    return keywordType == KeywordType.BIRTHDAY
        || keywordType == KeywordType.LOVEDAY
        || keywordType == KeywordType.WEDDINGDAY;
  }

  public boolean isReminder() {
    return keywordType == KeywordType.REMINDER
        || keywordType == KeywordType.BIRTHDAY_REMINDER
        || keywordType == KeywordType.LOVEDAY_REMINDER
        || keywordType == KeywordType.WEDDINGDAY_REMINDER;
  }

  public boolean isSetAction() {
    return StringUtils.isNotEmpty(getAction());
  }

  public boolean isSetAnniversaryQueryType() {
    return StringUtils.isNotBlank(getAnniversaryQueryType());
  }

  public Boolean isSetCircle() {
    return this.circle != null;
  }

  public boolean isSetCircleExtra() {
    return StringUtils.isNotEmpty(circleExtra);
  }

  public boolean isSetDateTime() {
    return StringUtils.isNotBlank(getDateTime());
  }

  public boolean isSetDuration() {
    return StringUtils.isNotBlank(getDuration());
  }

  public boolean isSetEndDateTime() {
    return StringUtils.isNotBlank(getEndDateTime());
  }

  /**
   * Blank events and the placeholder words both count as unset, so eventToSpeak returns "" for
   * them.
   */
  public boolean isSetEvent() {
    return StringUtils.isNotBlank(getEvent()) && !isFilledEvent();
  }

  public boolean isSetEventName() {
    return StringUtils.isNotBlank(getEventName());
  }

  public boolean isSetFunc() {
    return StringUtils.isNotEmpty(func);
  }

  public boolean isSetKeywordType() {
    return keywordType != null && keywordType != KeywordType.DEFAULT;
  }

  public boolean isSetOffset() {
    return StringUtils.isNotEmpty(getOffset());
  }

  public Boolean isSetOperateFilterType() {
    return this.operateFilterType != null && this.operateFilterType != OperateFilterType.DEFAULT;
  }

  public Boolean isSetOperation() {
    return StringUtils.isNotEmpty(operation);
  }

  public boolean isSetOriginDateTime() {
    return StringUtils.isNotBlank(getDateTimeOrigin());
  }

  public boolean isSetOriginDuration() {
    return StringUtils.isNotBlank(getDurationOrigin());
  }

  public Boolean isSetReminder() {
    return StringUtils.isNotEmpty(reminder);
  }

  public boolean isSetRingtoneQuery() {
    return StringUtils.isNotEmpty(this.ringtoneQuery);
  }

  public boolean isSetRingtoneType() {
    return StringUtils.isNotEmpty(this.ringtoneType);
  }

  /**
   * Excludes duration, unlike isSetTime below; a query with only a duration range has a time but
   * no specified time.
   */
  public boolean isSetSpecifiedTime() {
    return isSetDateTime()
        || isSetOffset();
  }

  public boolean isSetTime() {
    return isSetDateTime()
        || isSetDuration()
        || isSetOffset();
  }

  public boolean isSetTimeReminder() {
    return StringUtils.isNotEmpty(timeReminder);
  }

  public void setAction(String action) {
    this.action = action;
  }

  public void setActionTransaction(ActionTransaction actionTransaction) {
    this.actionTransaction = actionTransaction;
  }

  public void setAlarmItems(JSONArray alarmItems) {
    this.alarmItems = alarmItems;
  }

  public void setAnniversaryQueryType(String anniversaryQueryType) {
    this.anniversaryQueryType = anniversaryQueryType;
  }

  public void setAnswerType(AnswerType answerType) {
    this.answerType = answerType;
  }

  public void setCircleExtra(String circleExtra) {
    this.circleExtra = circleExtra;
  }

  public void setCircleForce(String circle) {
    this.circle = circle;
  }

  public void setComplete(boolean complete) {
    this.complete = complete;
  }

  public void setConversationId(long conversationId) {
    this.conversationId = conversationId;
  }

  public void setDateTime(String dateTime) {
    this.dateTime = dateTime;
  }

  public void setDateTimeOrigin(String dateTimeOrigin) {
    this.dateTimeOrigin = dateTimeOrigin;
  }

  public void setDialogRound(int dialog_round) {
    this.dialog_round = dialog_round;
  }

  /**
   * Derives the status from complete, which is why setActionNotSupported sets complete before it
   * is called.
   */
  public void setDialogStatus() {
    setDialogStatus(isComplete());
  }

  /**
   * TOPIC_SWITCH and FOLLOWUP are sticky: once set through the enum overload, neither the boolean
   * nor the no-argument form can replace them.
   */
  public void setDialogStatus(boolean dialogStatus) {
    if (DialogStatus.TOPIC_SWITCH.toString().equals(this.dialogStatus)
        || DialogStatus.FOLLOWUP.toString().equals(this.dialogStatus)) {
      return;
    }

    // Writes name() while the check above compares toString(); both sides read the same
    // DialogStatus constants.
    if (dialogStatus) {
      this.dialogStatus = DialogStatus.FINISH.name();
    } else {
      this.dialogStatus = DialogStatus.PROCESSING.name();
    }
  }

  public void setDialogStatus(DialogStatus dialogStatus) {
    this.dialogStatus = dialogStatus.name();
  }

  public void setDomain(String domain) {
    this.domain = domain;
  }

  public void setDuration(String duration) {
    this.duration = duration;
  }

  public void setDurationOrigin(String durationOrigin) {
    this.durationOrigin = durationOrigin;
  }

  public void setEndDateTime(String endDateTime) {
    this.endDateTime = endDateTime;
  }

  /**
   * A null event is ignored and leaves the previous event in place rather than clearing it.
   */
  public void setEvent(String event) {
    if (event == null) {
      return;
    }

    // Only a value ending in "的闹钟" is trimmed, and then every occurrence is removed; for example
    // "开会的闹钟" becomes "开会".
    if (event.endsWith("的闹钟")) { // 去除扩展的冗余token
      this.event = event.replaceAll("的闹钟", "");
    } else {
      this.event = event;
    }
  }

  public void setEventName(String eventName) {
    this.eventName = eventName;
  }

  public void setEventOrigin(String eventOrigin) {
    this.eventOrigin = eventOrigin;
  }

  public void setEventTimestamp(long eventTimestamp) {
    this.eventTimestamp = eventTimestamp;
  }

  public void setExistOtherDeviceReminderData(boolean isExistOtherDeviceReminderData) {
    this.isExistOtherDeviceReminderData = isExistOtherDeviceReminderData;
  }

  public void setFilledRingtoneQuery(Boolean value) {
    isFilledRingtoneQuery = value;
  }

  public void setFunc(String func) {
    this.func = func;
  }

  public void setIntentName(String intentName) {
    IntentName = intentName;
  }

  public void setIsAllToOperate(boolean isAllToOperate) {
    this.isAllToOperate = isAllToOperate;
  }

  /**
   * Boolean.parseBoolean gives true only for "true" in any letter case; null or any other text
   * gives false.
   */
  public void setIsAllToOperate(String isAllToOperate) {
    this.isAllToOperate = Boolean.parseBoolean(isAllToOperate);
  }

  public void setIsMidnightCondition(Boolean isMidnightCondition) {
    this.isMidnightCondition = isMidnightCondition;
  }

  public void setKeywordType(KeywordType keywordType) {
    this.keywordType = keywordType;
  }

  public void setNick_name(String nick_name) {
    this.nick_name = nick_name;
  }

  public void setNoUploadData(boolean dataUpload) {
    this.noUploadData = dataUpload;
  }

  /**
   * 原始闹钟ItemsCount
   *
   * @param originalAlarmItemsCount
   */
  public void setOriginalAlarmItemsCount(int originalAlarmItemsCount) {
    this.originalAlarmItemsCount = originalAlarmItemsCount;
  }

  public void setOffset(String offset) {
    this.offset = offset;
  }

  /**
   * Returns this so the call can be chained; the String overload below maps the text through
   * OperateFilterType.getOperateFilterType and returns nothing.
   */
  public AlarmIntention setOperateFilterType(OperateFilterType operateFilterType) {
    this.operateFilterType = operateFilterType;
    return this;
  }

  public void setOperateFilterType(String operateFilterType) {
    this.operateFilterType = OperateFilterType.getOperateFilterType(operateFilterType);
  }

  /**
   * The first non-empty operation is stored as given; later ones are merged with the current value
   * through OperationType.select, so a second call does not simply overwrite.
   */
  public void setOperation(String operation) {
    // Clearing first makes the empty check below pass, so a null argument ends with operation set
    // to null.
    if (operation == null) {
      this.operation = null;
    }
    if (StringUtils.isEmpty(this.operation)) {
      this.operation = operation;
    } else {
      // The merged OperationType is stored as its toString text, which isCreateOperation and other
      // checks compare against plain strings such as "create".
      this.operation = OperationType.select(this.operation, operation).toString();
    }
  }

  public void setOriginEventTimestamp(long originEventTimestamp) {
    this.originEventTimestamp = originEventTimestamp;
  }

  public void setOtherDeviceAlarmItems(JSONArray otherDeviceAlarmItems) {
    this.otherDeviceAlarmItems = otherDeviceAlarmItems;
  }

  public void setOtherDeviceAlarmItemsCount(int otherDeviceAlarmItemsCount) {
    this.otherDeviceAlarmItemsCount = otherDeviceAlarmItemsCount;
  }

  public void setParserTimestamp(long parserTimestamp) {
    this.parserTimestamp = parserTimestamp;
  }

  public void setPrevQuestionType(QuestionType prevQuestionType) {
    this.prevQuestionType = prevQuestionType;
  }

  public void setProcessingRound(int processingRound) {
    this.processingRound = processingRound;
  }

  public void setQuery(String query) {
    this.query = query;
  }

  public void setQuestionType(QuestionType questionType) {
    this.questionType = questionType;
  }

  public void setRelationship(String relationship) {
    this.relationship = relationship;
  }

  public void setRelativeTimestamp(long timestamp) {
    this.relativeTimestamp = timestamp;
  }

  public void setReminder(String reminder) {
    this.reminder = reminder;
  }

  public void setRepeatRinging(Boolean repeatRinging) {
    this.repeatRinging = repeatRinging;
  }

  public void setRingtoneQuery(String ringtoneQuery) {
    this.ringtoneQuery = ringtoneQuery;
  }

  public void setRingtoneType(String ringtoneType) {
    this.ringtoneType = ringtoneType;
  }

  public void setScore(double score) {
    this.score = score;
  }

  public void setSelectedAlarmItemsCount(int selectedAlarmItemsCount) {
    this.selectedAlarmItemsCount = selectedAlarmItemsCount;
  }

  /**
   * 设置被选中闹钟的状态数量
   *
   * @param selectedAlarmItemsCountByStatus
   */
  public void setSelectedAlarmItemsCountByStatus(int selectedAlarmItemsCountByStatus) {
    this.selectedAlarmItemsCountByStatus = selectedAlarmItemsCountByStatus;
  }

  public void setSelectedIndexes(List<Integer> selectedIndexes) {
    this.selectedIndexes = selectedIndexes;
  }

  public void setSessionStatus(SessionStatus sessionStatus) {
    this.sessionStatus = sessionStatus.name();
  }

  public void setSkillActions(List<String> skillActions) {
    this.skillActions = skillActions;
  }

  public void setTimeReminder(String timeReminder) {
    this.timeReminder = timeReminder;
  }

  public void setTimeZoneId(String timeZoneId) {
    this.timeZoneId = timeZoneId;
  }

  public void setTime_is_lunar(Boolean time_is_lunar) {
    this.time_is_lunar = time_is_lunar;
  }

  public void setType(Type type) {
    this.type = type;
  }

  /**
   * The full object as Gson JSON; show() gives a smaller JSON with a subset of fields.
   */
  public String toString() {
    return GsonUtils.gson().toJson(this);
  }

  /**
   * Writes the old slot form: "#" followed by the Gson JSON, read back by fromAlarmIntentionOld; a
   * null intention gives "".
   */
  public static String toAlarmIntentionOldSlot(AlarmIntention alarmIntention) {
    if (alarmIntention == null) {
      return "";
    }

    return "#" + GsonUtils.gson().toJson(alarmIntention);
  }

  /**
   * Marks the turn as finished with an unsupported action; updateAction2 and updateAction3 call
   * this after setting Type.TOO_SHORT or Type.TOO_LONG, and updateAction3 returns early once it
   * has happened.
   */
  public void setActionNotSupported() {
    setAction("not_supported");
    setComplete(true);
    setDialogStatus(true);
  }

  /**
   * Merges with the current circle through Circle.select unless the field is empty; setCircleForce
   * is the only setter that replaces it outright.
   */
  public void setCircle(String circle) {
    if (StringUtils.isEmpty(this.circle)) {
      this.circle = circle;
    } else {
      this.circle = Circle.select(this.circle, circle).getName();
    }
  }

  /**
   * Builds the spoken circle-and-time phrase: the circle's speak text, then the spoken circle
   * extra from CircleRecognizer, then the "token" of one time slot.
   */
  public String circleTimeToSpeak() {
    StringBuilder result = new StringBuilder();
    result.append(Circle.getCircle(getCircle()).getToSpeak());
    result.append(CircleRecognizer.circleExtraToSpeak(getCircle(), getCircleExtra()));

    // Only one slot is read, preferring dateTime, then duration, then offset; getTime uses a
    // different order with offset first.
    String origin = null;
    if (isSetDateTime()) {
      origin = getDateTime();
    } else if (isSetDuration()) {
      origin = getDuration();
    } else if (isSetOffset()) {
      origin = getOffset();
    }

    if (StringUtils.isNotEmpty(origin)) {
      // The slot text is parsed as a JSON object and its "token" value is appended as it was
      // recognised from the query.
      result.append(JSONObject.fromObject(origin).getString("token"));
    }

    // The circle text and the token can both say "每月" or "每年", so a doubled word is collapsed to
    // one.
    return result
        .toString()
        .replace("每月每月", "每月")
        .replace("每年每年", "每年");
  }

  /**
   * Strips the literal text ,"exceptional":false from the first set slot only, in the same
   * dateTime, duration, offset order as circleTimeToSpeak; the other slots keep it.
   */
  public void cleanTimeSlot() {
    final String fake = ",\"exceptional\":false";
    if (isSetDateTime()) {
      setDateTime(getDateTime().replace(fake, ""));
    } else if (isSetDuration()) {
      setDuration(getDuration().replace(fake, ""));
    } else if (isSetOffset()) {
      setOffset(getOffset().replace(fake, ""));
    }
  }

  public String eventToSpeak() {
    return isSetEvent() ? getEvent() : "";
  }

  /**
   * Joins filter state, circle-and-time and event text, then the action's speak text from
   * ActionConsts; for example a close operation with no filter and finishIgnore true starts with
   * "打开状态的".
   */
  public String conditionToSpeak(Boolean finishIgnore) {
    StringBuilder result = new StringBuilder();

    String operateFilterTypeToSpeak = operateFilterTypeStatusToSpeak(finishIgnore);
    String circleTimeToSpeak = circleTimeToSpeak();
    String eventToSpeak = eventToSpeak();

    result.append(operateFilterTypeToSpeak);
    result.append(circleTimeToSpeak);
    result.append(eventToSpeak);

    // A joining "的" is added only when something precedes the action and does not already end with
    // "的", so an empty condition yields just the action text.
    if (result.length() > 0 && !result.toString().endsWith("的")) {
      result.append("的");
    }

    result.append(ActionConsts.toSpeak(getAction(), getRepeatRinging()));

    return result.toString();
  }

  /**
   * 获取 循环条件的数字整型
   *
   * @return 循环条件的数字列表
   */
  public List<Integer> getCircleExtraNumberList() {
    // circleExtra holds weekday names separated by single spaces; each is turned into a number by
    // TimeUtils.weekdayToNumber, and an empty circleExtra gives an empty list.
    List<Integer> resultList = new ArrayList<>();
    if (StringUtils.isNotEmpty(circleExtra)) {
      String[] circleExtraArray = circleExtra.split(" ");
      for (String circleExtra : circleExtraArray) {
        resultList.add(TimeUtils.weekdayToNumber(circleExtra));
      }
    }

    return resultList;
  }

  /**
   * Returns the first set slot, preferring offset, then dateTime, then duration, or null when none
   * is set.
   */
  public String getTime() {
    String time = null;
    if (isSetOffset()) {
      time = offset;
    } else if (isSetDateTime()) {
      time = dateTime;
    } else if (isSetDuration()) {
      time = duration;
    }

    return time;
  }

  /**
   * 是否为祝福类型
   *
   * @return anniversaryQueryType 是否为"祝福"
   */
  public boolean isAnniversaryQueryTypeWish() {
    String result = getAnniversaryQueryType();
    return StringUtils.isNotBlank(result) && result.equals("祝福");
  }

  /**
   * action must not be null here; matches needs the whole string to be exactly "alarm", "reminder"
   * or "timer".
   */
  public boolean isNoneCreateWithSpecifiedCondition() {
    return getAction().matches("alarm|reminder|timer")
        && !"create".equals(getOperation())
        && (isSetOperateFilterType()
        || isSetEvent()
        || isSetTime()
        || isCycleCircle());
  }

  /**
   * A set filter type speaks for itself; with no filter and finishIgnore true, close and open name
   * the opposite state, and any non-empty result gets "的" appended.
   */
  public String operateFilterTypeStatusToSpeak(Boolean finishIgnore) {
    String operateFilterTypeToSpeak = operateFilterType == null ? "" : operateFilterType.toSpeak();

    // finishIgnore is unboxed here, so it must not be null when the filter text is empty.
    if (StringUtils.isEmpty(operateFilterTypeToSpeak) && finishIgnore) {
      if ("close".equals(getOperation())) {
        operateFilterTypeToSpeak = "打开状态";
      } else if ("open".equals(getOperation())) {
        operateFilterTypeToSpeak = "关闭状态";
      }
    }

    if (!StringUtils.isEmpty(operateFilterTypeToSpeak)) {
      operateFilterTypeToSpeak = operateFilterTypeToSpeak + "的";
    }

    return operateFilterTypeToSpeak;
  }

  /**
   * Holds twelve fields, leaving out timestamps, counts and alarm lists.
   */
  public String show() {
    JSONObject obj = new JSONObject();
    obj.put("action", getAction());
    obj.put("operation", getOperation());
    obj.put("score", getScore());
    obj.put("circle", getCircle());
    obj.put("event", getEvent());
    obj.put("dateTime", getDateTime());
    obj.put("duration", getDuration());
    obj.put("offset", getOffset());
    obj.put("circleExtra", getCircleExtra());
    obj.put("repeatRinging", getRepeatRinging());
    obj.put("ringtoneQuery", getRingtoneQuery());
    obj.put("isAllToOperate", isAllToOperate());

    return obj.toString();
  }

  /**
   * Returns ((date text, time text), event text) for one alarm line, based on eventTimestamp in
   * the stored zone.
   */
  public Pair<Pair<String, String>, String> toDisplay(Boolean daylightSaving) {

    long localTime = TimeUtils.convertUtcTimeToLocalTime(getEventTimestamp(), getTimeZoneId());
    // With daylightSaving true, the zone's DST offset in milliseconds is added on top of the
    // converted local time.
    if (daylightSaving) {
      TimeZone tz = TimeZone.getTimeZone(getTimeZoneId());
      localTime += tz.getDSTSavings();
    }
    DateTime dateTime = new DateTime(localTime, getTimeZoneId());

    String month = "" + dateTime.getMonthOfYear();
    String day = "" + dateTime.getDayOfMonth();
    String hour = "" + dateTime.getHourOfDay();
    String minute = "" + dateTime.getMinuteOfHour();

    String dayOfWeek = TimeUtils.weekDayToSpeak(dateTime.getDayOfWeek());

    // Only hour and minute are padded to two digits; month and day are not, so 7 March 09:05 shows
    // as "3月7日 " plus the weekday and "09:05".
    hour = hour.length() == 1 ? "0" + hour : hour;
    minute = minute.length() == 1 ? "0" + minute : minute;

    String dateString = month + "月" + day + "日" + " " + dayOfWeek;
    String timeString = hour + ":" + minute;

    String event = getEvent();
    // An empty event is shown as "空", the same placeholder word isFilledEvent treats as no event.
    if (StringUtils.isEmpty(event)) {
      event = "空";
    }

    Pair<String, String> timeItemDisplay = new ImmutablePair<>(dateString, timeString);
    return new ImmutablePair<>(timeItemDisplay, event);
  }

  /**
   * Chooses between timer and alarm for this turn, also checking keywords in the previous query
   * oldQuery, and rejects one-off create times that are too near or too far away.
   */
  public void updateAction2(String oldQuery) {
    // Positive when the event lies after the reference time; a past event gives a negative gap,
    // which fails every check below that needs a gap of zero or more.
    long relativeDuration = eventTimestamp - relativeTimestamp;

    boolean isLowerThreshold =
        isOnceCircle() && relativeDuration >= 0 && relativeDuration < TimeUtils.TOO_SHORT_TIME;
    // Uses a strict greater-than, so a gap exactly equal to TimeUtils.TOO_LONG_TIME is still
    // accepted here.
    boolean isYearThreshold =
        isOnceCircle() && relativeDuration > TimeUtils.TOO_LONG_TIME;
    boolean isOneDayThreshold = relativeDuration >= 0 && relativeDuration < TimeUtils.DAY;

    String query = getQuery();
    boolean isTimerKeyword =
        KeywordUtils.hasTimerKeyword(query) || KeywordUtils.hasTimerKeyword(oldQuery);
    boolean hasAlarmKeyword =
        KeywordUtils.hasAlarmOrGetUpPattern(query) || KeywordUtils.hasAlarmOrGetUpPattern(oldQuery);

    boolean isCreateOperation = "create".equals(getOperation());
    if (isCreateOperation) {

      // && binds tighter than ||, so an action already "timer" stays a timer whatever the circle
      // or gap; otherwise a timer needs a one-off circle, a gap within a day and either a timer
      // keyword or an offset with no alarm keyword and no "起床" event.
      if (isOnceCircle()
          && isOneDayThreshold
          && (isTimerKeyword || ((isSetOffset() && !hasAlarmKeyword) && !"起床".equals(getEvent())))
          || "timer".equals(getAction())) {
        setAction("timer");
      } else {
        setAction("alarm");
      }

      // Runs after the timer or alarm choice, so a rejected time ends with action "not_supported"
      // whichever action was picked.
      if (isLowerThreshold) {
        setType(Type.TOO_SHORT);
        setActionNotSupported();
      } else if (isYearThreshold) {
        setType(Type.TOO_LONG);
        setActionNotSupported();
      }
    } else {
      // For operations other than create, no thresholds apply: a timer keyword in either query or
      // a current "timer" action gives timer, anything else gives alarm.
      setAction(isTimerKeyword || "timer".equals(getAction())
          ? "timer" : "alarm");
    }
  }

  /**
   * Picks alarm, timer, reminder, CLOCK or STOPWATCH for this turn; query must not be null because
   * contains is called on it, and a "not_supported" action is left alone.
   */
  public void updateAction3() {
    long relativeDuration = eventTimestamp - relativeTimestamp;

    boolean isLowerThreshold = isOnceCircle() && relativeDuration >= 0 && relativeDuration < TimeUtils.TOO_SHORT_TIME;
    boolean isYearThreshold = isOnceCircle() && relativeDuration >= TimeUtils.TOO_LONG_TIME;
    // Unlike updateAction2 there is no lower bound, so a past event with a negative gap counts as
    // within a day and within a minute.
    boolean isOneDayThreshold = relativeDuration < TimeUtils.DAY;
    boolean isOneMinuteThreshold = relativeDuration < TimeUtils.MINUTE;

    // A "起床" event or a GETUP keyword type counts as an alarm keyword even when the query text has
    // none.
    boolean hasAlarmOrGetUpKeyword = KeywordUtils.hasAlarmOrGetUpPattern(getQuery())
        || "起床".equals(getEvent()) || this.getKeywordType() == KeywordType.GETUP;
    boolean isTimerKeyword = KeywordUtils.hasTimerKeyword(getQuery());
    boolean hasRemindKeyword = KeywordUtils.hasRemindKeyword(getQuery());
    boolean hasStrongRemindKeyword = KeywordUtils.hasStrongRemindKeyword(getQuery());
    // A plain remind keyword counts only when the query lacks "提醒我"; this flag is read only in the
    // repeating-circle branch.
    boolean isRemind = hasStrongRemindKeyword || (hasRemindKeyword && !getQuery().contains("提醒我"));
    boolean isSchedule = KeywordUtils.hasScheduleKeyword(getQuery());

    if (isActionNotSupported()) {
      return;
    }

    // Gap-based rules apply only to create turns with a dateTime or offset; everything else falls
    // through to the keyword-type chain further down.
    if ("create".equals(operation) && isSetSpecifiedTime()) {
      if (isLowerThreshold) {
        setType(Type.TOO_SHORT);
        setActionNotSupported();
      } else if (isYearThreshold) {
        setType(Type.TOO_LONG);
        setActionNotSupported();
      } else if (isOnceCircle()) {
        // Checked before any keyword, so a one-off offset whose gap is under TimeUtils.MINUTE
        // becomes a timer even if the query mentions an alarm.
        if (isOneMinuteThreshold && isOffset()) {
          setAction("timer");
        } else if (isOneDayThreshold) {
          if (hasAlarmOrGetUpKeyword) {
            setAction("alarm");
          } else if (isTimerKeyword || "timer".equals(getAction())) {
            setAction("timer");
          } else if (hasStrongRemindKeyword || getQuery().contains("的提醒")) {
            setAction("reminder");
          } else if (isSetEvent()) {
            setAction("reminder");
          } else if (isSetOffset()) {
            setAction("timer");
          } else {
            setAction("alarm");
          }
        } else {
          // Beyond a day a one-off item is always a reminder, and actionTransaction records which
          // action the query first pointed to: ALARM_TO_REMINDER, TIMER_TO_REMINDER, or DEFAULT
          // when the query already asked for a reminder or named an event.
          setAction("reminder");

          if (hasStrongRemindKeyword || getQuery().contains("的提醒")) {
            actionTransaction = ActionTransaction.DEFAULT;
          } else if (hasAlarmOrGetUpKeyword) {
            actionTransaction = ActionTransaction.ALARM_TO_REMINDER;
          } else if (isSetOffset() || isTimerKeyword) { // 偏移计算
            actionTransaction = ActionTransaction.TIMER_TO_REMINDER;
          } else if (isSetEvent()) {
            actionTransaction = ActionTransaction.DEFAULT;
          } else { // 默认由闹钟转为提醒
            actionTransaction = ActionTransaction.ALARM_TO_REMINDER;
          }
        }
      } else {
        // 非一次性: 循环闹钟时间
        if (hasAlarmOrGetUpKeyword) {
          // Repeating items never become timers: alarm words win, then remind words, then a real
          // event gives reminder, and anything else stays an alarm.
          setAction("alarm");
        } else if (isRemind) {
          setAction("reminder");
        } else if (isSetEvent()) {
          setAction("reminder");
        } else {
          setAction("alarm");
        }
      }
    } else if (KeywordType.TIMER.equals(keywordType) || "timer".equals(getAction())) {
      // Without a create-with-time match, the stored keyword type and current action decide,
      // checked in this order; CLOCK and STOPWATCH are written in upper case, unlike the other
      // actions.
      setAction("timer");
    } else if (KeywordType.GETUP.equals(keywordType)
        || KeywordType.ALARM.equals(keywordType)
        || "起床".equals(getEvent())) {
      setAction("alarm");
    } else if (KeywordUtils.hasRemindKeyword(getQuery())) {
      setAction("reminder");
    } else if (isSchedule || "reminder".equals(getAction())) {
      setAction("reminder");
    } else if (KeywordType.CLOCK.equals(keywordType))  {
      setAction("CLOCK");
    }else if (KeywordType.STOPWATCH.equals(keywordType))  {
      setAction("STOPWATCH");
    }
    else {
      setAction("alarm");
    }
  }

  /**
   * Only a set duration is touched, and only when it or the query refers to a "最近" range; any
   * exception leaves duration as it was.
   */
  public void updateDurationForMiaiReminder() {
    if (isSetDuration()) {
      // The slot text is searched for the quoted values "最近" or "最近三天", so this works on the raw
      // JSON text rather than on parsed fields.
      boolean isRecentRegisterDatetime = duration.contains("\"最近\"")
          || (getQuery().contains("最近") && duration.contains("\"最近三天\""));
      boolean isRecentThreeDatetime = getQuery().contains("最近三天") && duration.contains("\"最近三天\"");
      try {
        // For closing, the range is rebuilt by recognising "今天" as sys.duration at the reference
        // time, and in the first result every "今天" is renamed "最近"; with no result the duration
        // stays unchanged.
        if (isRecentRegisterDatetime && "close".equals(getOperation())) {
          List<RecognizeResult> resultList = TimeUtils.recognizerCenter
              .extract("sys.duration", "今天", relativeTimestamp, timeZoneId, true);
          if (!resultList.isEmpty()) {
            setDuration(resultList.get(0).getValue().replace("今天", "最近"));
          }
        } else if (isRecentRegisterDatetime || isRecentThreeDatetime) {
          // For other operations the existing range is kept, and its start and start_timestamp are
          // moved to the reference time, formatted in the stored zone.
          JSONObject durationDatetime = JSONObject.fromObject(duration);
          durationDatetime.put("start"
              , new DateTime(relativeTimestamp, timeZoneId).toString("yyyy-MM-dd'T'HH:mm:ss"));
          durationDatetime.put("start_timestamp", relativeTimestamp);
          setDuration(durationDatetime.toString());
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * Merges through KeywordType.update, so the stored type is not simply replaced by the argument.
   */
  public void updateKeywordType(KeywordType keywordType) {
    this.keywordType = this.keywordType.update(keywordType);
  }

  /**
   * 根据Query更新keywordType
   *
   * @param query 用户查询条件
   */
  public void updateKeywordType(String query) {
    // Checks rules in order and stops at the first match; when none matches, DEFAULT is passed to
    // the merge below.
    KeywordType keywordType = KeywordType.DEFAULT;
    // String.valueOf turns a null event into "null", which does not match; matches needs the whole
    // event to be exactly "起来", "早起" or "起床".
    if (KeywordUtils.hasGetUpKeyword(query) || String.valueOf(event).matches("起来|早起|起床")) {
      keywordType = KeywordType.GETUP;
    } else if (KeywordUtils.hasAlarmKeyword(query)) {
      keywordType = KeywordType.ALARM;
    } else if (KeywordUtils.hasTimerKeyword(query)) {
      keywordType = KeywordType.TIMER;
    } else if (KeywordUtils.hasStrongRemindKeyword(query)) {
      keywordType = KeywordType.REMINDER;
    } else if (query.contains("的提醒") || query.contains("个提醒")) {
      keywordType = KeywordType.REMINDER;
    } else if (isNonCreateOperation() && query.endsWith("提醒")) {
      keywordType = KeywordType.REMINDER;
    } else if (query.matches(".*?提醒(还?有|还?剩|响).*?")) {
      keywordType = KeywordType.REMINDER;
    }

    // Calls the KeywordType overload, so the result is merged with the stored type rather than
    // assigned.
    this.updateKeywordType(keywordType);
  }
}
