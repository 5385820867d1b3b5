/*
 * Tracks phone-call dialog state across turns. The constructor picks a phone-call DialogState from
 * the turn history and records whether its task is finished. For a follow-up turn,
 * multiTurnSetTask does these steps in order: it filters the semantic against the last system
 * action, and rebuilds the query intention. It then merges this turn's slots into the task, ages
 * the live slot states and prepends the new ones, and drops freshly added slots on DENY. Finally
 * it copies the task's slots back into the semantic. singleTurnSetTask first builds the task name
 * and then overwrites the head of the live-state lists. Each step reads and replaces the shared
 * dialogState field, so later steps depend on what earlier ones wrote.
 */
package com.xiaomi.ai.domain.phoneCall.parser.multiturn;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.xiaomi.ai.dialog.common.DialogAct;
import com.xiaomi.ai.dialog.common.DialogState;
import com.xiaomi.ai.dialog.common.DialogStatus;
import com.xiaomi.ai.dialog.common.LiveState;
import com.xiaomi.ai.dialog.common.QueryIntention;
import com.xiaomi.ai.dialog.common.SlotState;
import com.xiaomi.ai.dialog.common.SlotValue;
import com.xiaomi.ai.dialog.common.SystemAction;
import com.xiaomi.ai.dialog.common.Task;
import com.xiaomi.ai.dialog.common.TaskState;
import com.xiaomi.ai.domain.phoneCall.common.RecallPatternEnum;
import com.xiaomi.ai.domain.phoneCall.common.Semantic;
import com.xiaomi.ai.domain.phoneCall.common.intent.InnerSlot;
import com.xiaomi.ai.domain.phoneCall.common.intent.SlotEnum;
import com.xiaomi.ai.domain.phoneCall.common.multiturn.DialogAction;
import com.xiaomi.ai.domain.phoneCall.common.multiturn.SystemApiEnum;
import com.xiaomi.ai.domain.phoneCall.parser.Entity;
import com.xiaomi.ai.domain.phoneCall.parser.EntityInferenceHandler;
import com.xiaomi.ai.domain.phoneCall.parser.utils.AlgorithmUtils;
import com.xiaomi.ai.domain.phoneCall.parser.utils.IntentionTransform;
import com.xiaomi.ai.domain.phoneCall.parser.utils.RuleUtils;
import com.xiaomi.ai.domain.phoneCall.parser.utils.StatusAdapter;
import com.xiaomi.ai.domain.phoneCall.parser.utils.SupportActions;
import com.xiaomi.ai.domain.phoneCall.utils.SlotUtils;
import com.xiaomi.ai.nlp.lm.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DST {

  private static final Logger LOGGER = LoggerFactory.getLogger(DST.class);

  private static final Gson GSON;
  /**
   * parseDialogState increments its counter before comparing, so only the first four states of the
   * history are ever inspected.
   */
  private final int ROLL_TURNS = 5;
  /**
   * Domains passed over while searching the history for a phone-call state; any other domain that
   * is not phone-call ends the search with nothing found.
   */
  private final List<String> SKIP_DOMAINS =
      Arrays.asList(new String[] {"soundboxControl"});
  /**
   * slotFilter sets systemAct and systemApi from the first system action. systemAct feeds entity
   * inference, and systemApi decides in fillSemantic whether a relative name is copied back.
   */
  private String systemAct;
  private String systemApi;
  private String appId;
  public static final String UNKNOWN = "UNKNOWN";
  /**
   * setTaskFinish is the only place that changes this; it stays false when the task object is
   * absent.
   */
  private boolean isTaskFinish = false;
  private Entity entity;
  private DialogState dialogState;
  /**
   * Passed to AlgorithmUtils.dstSlotFilter on every slotFilter call, so the same instance serves
   * all turns handled by this object.
   */
  private DialogStatusTracing dst = new DialogStatusTracing(false);
  /**
   * Set only when parseDialogState finds a phone-call state; while it stays null, isIntentChanged
   * always reports no change.
   */
  private String lastTurnIntent;
  private String rid;
  private String curPage;
  static {
    // IDENTITY naming keeps the Java field names as they are in the JSON written to the logs.
    GsonBuilder builder = new GsonBuilder();
    builder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
    GSON = builder.create();
  }

  /**
   * Needs dialogState to be non-null, meaning the constructor found a phone-call turn; otherwise
   * the first dereference in multiTurnSetTask throws.
   */
  public void dst(Semantic semantic) {
    multiTurnSetTask(semantic);
  }

  /**
   * A null action, or one not listed here such as OUT_OF_DOMAIN, maps to UNKNOWN. QUIT is the one
   * case whose name differs, becoming EXIT.
   */
  private DialogAct getDialogActFromString(DialogAction dialogAction) {
    DialogAct dialogAct = DialogAct.UNKNOWN;
    if (dialogAction != null) {
      switch (dialogAction) {
        case INFORM:
          dialogAct = DialogAct.INFORM;
          break;
        case CONFIRM:
          dialogAct = DialogAct.CONFIRM;
          break;
        case SELECT:
          dialogAct = DialogAct.SELECT;
          break;
        case DENY:
          dialogAct = DialogAct.DENY;
          break;
        case NEGATE:
          dialogAct = DialogAct.NEGATE;
          break;
        case CANCEL:
          dialogAct = DialogAct.CANCEL;
          break;
        case CLOSE:
          dialogAct = DialogAct.CLOSE;
          break;
        case QUIT:
          dialogAct = DialogAct.EXIT;
          break;
      }
    }
    return dialogAct;
  }

  /**
   * Returns true only when the first system action's act prints as something non-blank and
   * different from "UNKNOWN" in any letter case. A null state or an empty action list gives false.
   */
  public static boolean isSystemAsk(DialogState dialogState) {
    if (dialogState == null
        || dialogState.getSystemActions() == null
        || dialogState.getSystemActions().size() <= 0
        || StringUtils.isBlank(dialogState.getSystemActions().get(0).getAct().toString())
        || UNKNOWN.equalsIgnoreCase(dialogState.getSystemActions().get(0).getAct().toString())) {
      return false;
    }
    return true;
  }

  /**
   * Called before setTaskLiveState prepends this turn's slots, so only entries already in the live
   * state from earlier turns are incremented.
   */
  public DialogState addSlotStateLiveTime(DialogState dialogState) {
    for (SlotState slotState : dialogState.getTaskState().getLiveState().getSlotStates()) {
      slotState.setLiveTimes(slotState.getLiveTimes() + 1);
    }
    return dialogState;
  }

  /**
   * Removes from the task every slot whose name has a live entry with a count of exactly 1 and
   * keeps the task name. Because aging has already run in multiTurnSetTask, a count of 1 marks
   * entries that stood at 0 before this turn. One match removes all task slots with that name.
   */
  public DialogState deny(DialogState dialogState) {
    List<SlotState> liveStates = dialogState.getTaskState().getLiveState().getSlotStates();
    Set<String> removeSlots = new HashSet<>();
    for (SlotState slotState : liveStates) {
      if (slotState.getLiveTimes() == 1) {
        removeSlots.add(slotState.getSlot());
      }
    }
    List<SlotState> slotStates = dialogState.getTaskState().getTask().getSlotStates();
    List<SlotState> newSlotStates = new ArrayList<>();
    for (SlotState slotState : slotStates) {
      if (!removeSlots.contains(slotState.getSlot())) {
        newSlotStates.add(slotState);
      }
    }
    dialogState
        .getTaskState()
        .setTask(new Task(dialogState.getTaskState().getTask().getName(), newSlotStates));
    LOGGER.info("deny DialogState: {}", GSON.toJson(dialogState));
    return dialogState;
  }

  /**
   * Each slot's value list holds the raw value at index 0 and, when present, the normalized value
   * at index 1, the layout setTaskSlots writes. With isAllCarryOver every slot is copied back.
   * Otherwise INDEX and the user dialog act are skipped, and the relative name is copied only when
   * systemApi is a relative API.
   */
  public void fillSemantic(
      DialogState dialogState,
      Semantic entitySemantic,
      boolean isAllCarryOver) {
    for (SlotState slotState : dialogState.getTaskState().getTask().getSlotStates()) {
      // Slots with an empty value list are skipped, since there is no index-0 value to copy.
      if (slotState.getValues().size() > 0) {
        String value = slotState.getValues().get(0);
        String normValue = null;
        if (slotState.getValues().size() > 1) {
          normValue = slotState.getValues().get(1);
        }
        SlotEnum slotEnum = SlotEnum.fromString(slotState.getSlot());
        if (isAllCarryOver) {
          if (SlotEnum.INDEX.equals(slotEnum)) {
            // Parses the stored text, for example "3" becomes 3. getSlotValues stores the index
            // with toString, so values written by this class are numeric.
            entitySemantic.setSelectIndex(Integer.valueOf(value), false);
          } else if (SlotEnum.RELATIVE_NAME.equals(slotEnum)) {
            entitySemantic.setRelativeName(value, false);
          } else if (SlotEnum.NAME.equals(slotEnum) && !StringUtils.isBlank(normValue)) {
            entitySemantic.setName(value, normValue, false);
          } else {
            SlotUtils.setSemanticSlots(slotState.getSlot(), false, entitySemantic, value);
          }
        } else {
          // The generic setter runs first. The RELATIVE_NAME and NAME checks below can then set
          // those fields again through their dedicated setters.
          if (!SlotEnum.INDEX.equals(slotEnum) && !SlotEnum.USER_DIALOG_ACT.equals(slotEnum)) {
            SlotUtils.setSemanticSlots(slotState.getSlot(), false, entitySemantic, value);
          }
          if (SlotEnum.RELATIVE_NAME.equals(slotEnum) && SystemApiEnum.isRelative(systemApi)) {
            entitySemantic.setRelativeName(value, false);
          }
          if (SlotEnum.NAME.equals(slotEnum) && !StringUtils.isBlank(normValue)) {
            entitySemantic.setName(value, normValue, false);
          }
        }
      }
    }
    // On a carry-over turn the dialog action is restored from the stored query intention, unless
    // the semantic already holds a cancel-type action.
    if (isAllCarryOver && !SlotUtils.isCancelIntent(entitySemantic.getDialogAction())) {
      entitySemantic.setDialogAction(
          DialogAction.fromString(dialogState.getQueryIntention().getAct().toString()));
    }
    LOGGER.info(
        "query:{} isAllCarryOver: {}, fillSemantic DialogState: {}",
        entitySemantic.getQuery(),
        isAllCarryOver,
        GSON.toJson(entitySemantic));
  }

  /**
   * Builds one SlotValue per entry of the semantic's slots, in order, reading each value from the
   * matching typed getter. A repeated slot enum yields repeated entries, and enums not listed here
   * add nothing. NAME is the only case that also carries a normalized value.
   */
  public List<SlotValue> getSlotValues(Semantic entitySemantic) {
    List<SlotValue> slotValues = new ArrayList<>();
    for (InnerSlot innerSlot: entitySemantic.slots) {
      switch (innerSlot.slotEnum) {
        case NAME:
          slotValues.add(
              new SlotValue(
                  SlotEnum.NAME.getText(),
                  entitySemantic.getName(),
                  entitySemantic.getNormName()));
          break;
        case NAME_TYPE:
          slotValues.add(
              new SlotValue(SlotEnum.NAME_TYPE.getText(), entitySemantic.getNameType().getText()));
          break;
        case RELATIVE_NAME:
          slotValues.add(
              new SlotValue(SlotEnum.RELATIVE_NAME.getText(), entitySemantic.getRelativeName()));
          break;
        case TEXT:
          slotValues.add(
              new SlotValue(SlotEnum.TEXT.getText(), entitySemantic.getMessageText()));
          break;
        case TAIL_NUM:
          slotValues.add(new SlotValue(SlotEnum.TAIL_NUM.getText(), entitySemantic.getTailNum()));
          break;
        case HEAD_NUM:
          slotValues.add(new SlotValue(SlotEnum.HEAD_NUM.getText(), entitySemantic.getHeadNum()));
          break;
        case INDEX:
          slotValues.add(
              new SlotValue(SlotEnum.INDEX.getText(), entitySemantic.getSelectIndex().toString()));
          break;
        case CARD_TYPE:
          slotValues.add(
              new SlotValue(SlotEnum.CARD_TYPE.getText(), entitySemantic.getCardType().getText()));
          break;
        case CALL_MODE:
          slotValues.add(
              new SlotValue(SlotEnum.CALL_MODE.getText(), entitySemantic.getCallMode().getText()));
          break;
        case TAG:
          slotValues.add(new SlotValue(SlotEnum.TAG.getText(), entitySemantic.getTag()));
          break;
        case HAND_FREE:
          slotValues.add(
              new SlotValue(SlotEnum.HAND_FREE.getText(), entitySemantic.getHandFree().toString()));
          break;
        case CITY:
          slotValues.add(new SlotValue(SlotEnum.CITY.getText(), entitySemantic.getCity()));
          break;
        case COMPANY:
          slotValues.add(new SlotValue(SlotEnum.COMPANY.getText(), entitySemantic.getCompany()));
          break;
      }
    }
    return slotValues;
  }

  /**
   * True if any task slot with at least one value has the given enum and either slotValue is null
   * (any value matches) or its first value equals slotValue exactly.
   */
  public boolean isSlotExisted(DialogState dialogState, SlotEnum slotEnum, String slotValue) {
    boolean isSlotExisted = false;
    for (SlotState slotState : dialogState.getTaskState().getTask().getSlotStates()) {
      if (slotState.getValues().size() > 0) {
        String value = slotState.getValues().get(0);
        if (slotEnum.equals(SlotEnum.fromString(slotState.getSlot()))) {
          if (slotValue == null || slotValue.equals(value)) {
            isSlotExisted = true;
          }
        }
      }
    }
    return isSlotExisted;
  }

  /**
   * The order matters. slotFilter must run before entity inference because it sets systemAct, and
   * StatusAdapter must run before setQueryIntention, which reads the semantic's dialog status. On
   * an irrelevant answer the stored state is left as it was, and only the previous intent and its
   * slots are copied back.
   */
  public void multiTurnSetTask(Semantic entitySemantic) {
    LOGGER.info("query:{} multiTurnSetTask DialogState: {}", entitySemantic.getQuery(), GSON.toJson(dialogState));
    RuleUtils.nameInContactList(entitySemantic, entity);
    slotFilter(dialogState, entitySemantic);
    Boolean isMultiIrrelevant =
        RecallPatternEnum.MULTI_IRRELEVANT_ANSWER.equals(entitySemantic.getRecallPattern());
    StatusAdapter.setDialogStatusBySemantic(entitySemantic, appId);
    if (!isMultiIrrelevant) {
      EntityInferenceHandler.entityInference(entitySemantic, entity, systemAct);
      // Passing true keeps the intent stored from the previous turn rather than the one parsed
      // from this query.
      dialogState = setQueryIntention(dialogState, entitySemantic, true);
      dialogState = setTaskSlots(dialogState, entitySemantic);
      // Aging must happen before setTaskLiveState adds this turn's slots, and before deny, which
      // looks for entries with a count of 1.
      dialogState = addSlotStateLiveTime(dialogState);
      dialogState = setTaskLiveState(dialogState, entitySemantic, true);
      if (DialogAction.DENY.equals(entitySemantic.getDialogAction())) {
        dialogState = deny(dialogState);
      }
    } else {
      // The intent is taken straight from the stored query intention because that intention is not
      // rebuilt on this branch.
      entitySemantic.setAction(dialogState.getQueryIntention().getIntent());
    }
    // An irrelevant answer means every stored slot is carried over unchanged into the semantic.
    fillSemantic(dialogState, entitySemantic, isMultiIrrelevant);
  }

  /**
   * Scans from index 0 and takes the first phone-call state, passing over only skip-listed
   * domains. For example, [soundboxControl, phonecall] selects the second entry, while a first
   * entry from any other domain stops the scan with dialogState left null.
   */
  public void parseDialogState(List<DialogState> dialogStateList) {
    if (dialogStateList == null || dialogStateList.size() == 0) {
      return;
    }
    int turn = 0;
    for (DialogState curDialogState : dialogStateList) {
      turn++;
      if (turn >= ROLL_TURNS) {
        return;
      }
      String domain = curDialogState.getQueryIntention().getDomain();
      if ("phonecall".equals(domain)) {
        dialogState = curDialogState;
        lastTurnIntent = curDialogState.getQueryIntention().getIntent();
        return;
      }
      if (SKIP_DOMAINS.contains(domain)) {
        continue;
      }
      return;
    }
  }

  /**
   * Always replaces the query intention with a new object, so no field of the old one survives
   * except the intent, when isMultiTurn is true. The dialog status is converted between the two
   * enum types by constant name.
   */
  public DialogState setQueryIntention(
      DialogState dialogState,
      Semantic entitySemantic,
      Boolean isMultiTurn) {
    QueryIntention queryIntention = new QueryIntention();
    String intent;
    if (isMultiTurn) {
      intent = dialogState.getQueryIntention().getIntent();
    } else {
      intent = entitySemantic.getAction();
    }
    queryIntention.setAct(getDialogActFromString(entitySemantic.getDialogAction()));
    queryIntention.setScore((float) entitySemantic.getScore());
    queryIntention.setMultiTurn(isMultiTurn);
    queryIntention.setSlotValues(getSlotValues(entitySemantic));
    queryIntention.setDomain("phonecall");
    if (entitySemantic.getDialogStatus() != null) {
      queryIntention.setDialogStatus(DialogStatus.fromString(entitySemantic.getDialogStatus().name()));
    }
    queryIntention.setIntent(intent);
    dialogState.setQueryIntention(queryIntention);
    // In a follow-up turn where the parser found no action, the semantic adopts the carried-over
    // intent so later steps see one.
    if (isMultiTurn && StringUtils.isBlank(entitySemantic.getAction())) {
      entitySemantic.setAction(intent);
    }
    LOGGER.info("query:{} setQueryIntention DialogState: {}", entitySemantic.getQuery(), GSON.toJson(dialogState));
    return dialogState;
  }

  /**
   * A null state, meaning no phone-call turn in the history, counts as finished. Otherwise the
   * task's own flag is copied when a task exists. Any exception is logged and leaves the previous
   * value in place.
   */
  public void setTaskFinish(DialogState dialogState) {
    try {
      if (dialogState == null) {
        isTaskFinish = true;
      } else if (dialogState.getTaskState().getTask() != null) {
        isTaskFinish = dialogState.getTaskState().getTask().isFinish();
      }
      LOGGER.info("isTaskFinish: {} isDialogStates null: {}", isTaskFinish, dialogState == null);
    } catch (Exception e) {
      LOGGER.info("isTaskFinish ERROR", e);
    }
  }

  /**
   * The intent comes from the task state, not the query intention. An empty task gets a
   * placeholder slot with an empty name, so each turn adds at least one live slot entry.
   * Multi-turn calls prepend at index 0, newest first. Single-turn calls overwrite index 0, which
   * needs the intent and act lists to already hold an element; otherwise set throws
   * IndexOutOfBoundsException.
   */
  public DialogState setTaskLiveState(
      DialogState dialogState, Semantic entitySemantic, boolean isMultiTurn) {
    String intent = dialogState.getTaskState().getIntent();
    DialogAct dialogAct = getDialogActFromString(entitySemantic.getDialogAction());
    List<SlotState> slotStates = dialogState.getTaskState().getTask().getSlotStates();
    if (slotStates.size() == 0) {
      slotStates.add(new SlotState("", new ArrayList<>(), "String", false));
    }
    LiveState liveState = dialogState.getTaskState().getLiveState();
    if (isMultiTurn) {
      liveState.getIntentValues().add(0, intent);
      liveState.getDialogActs().add(0, dialogAct);
    } else {
      liveState.getIntentValues().set(0, intent);
      liveState.getDialogActs().set(0, dialogAct);
    }
    // Prepends the task's slot objects themselves, so the live state and the task share those
    // references until the task is rebuilt.
    liveState.getSlotStates().addAll(0, slotStates);
    LOGGER.info("query:{} setTaskLiveState DialogState: {}", entitySemantic.getQuery(), GSON.toJson(dialogState));
    return dialogState;
  }

  /**
   * If building the intent name throws, the state is returned unchanged. Otherwise an existing
   * state gets a fresh task with no slots, and a null state is replaced by a new one holding the
   * query and task.
   */
  public DialogState setTaskName(DialogState dialogState, Semantic entitySemantic) {
    Task task = null;
    try {
      String intentName =
          IntentionTransform.bulidIntentAction(entitySemantic).actionName().intentName();
      task = new Task(intentName, new ArrayList<>());
    } catch (Exception e) {
      LOGGER.error("setTaskName ERRROR", e);
    }
    if (task != null) {
      if (dialogState != null) {
        dialogState.getTaskState().setTask(task);
      } else {
        dialogState = new DialogState();
        dialogState.setQuery(entitySemantic.getQuery());
        TaskState taskState = new TaskState();
        taskState.setTask(task);
        dialogState.setTaskState(taskState);
      }
    }
    LOGGER.info("query:{} setTaskName DialogState: {}", entitySemantic.getQuery(), GSON.toJson(dialogState));
    return dialogState;
  }

  /**
   * Existing task slots whose names are set this turn are dropped, the rest keep their order, and
   * the new ones are appended. For example, task {name:[A], tag:[x]} plus a semantic with name B
   * and normalized name b becomes {tag:[x], name:[B, b]}.
   */
  public DialogState setTaskSlots(DialogState dialogState, Semantic entitySemantic) {
    List<SlotValue> slotValues = getSlotValues(entitySemantic);
    Set<String> setSlots = new HashSet<>();
    List<SlotState> newSlotStates = new ArrayList<>();
    for (SlotValue slotValue : slotValues) {
      setSlots.add(slotValue.slot);
      List<String> values = new ArrayList<>();
      values.add(slotValue.value);
      if (!StringUtils.isBlank(slotValue.normValue)) {
        values.add(slotValue.normValue);
      }
      newSlotStates.add(new SlotState(slotValue.slot, values, "String", false));
    }
    List<SlotState> slotStates = new ArrayList<>();
    for (SlotState slotState : dialogState.getTaskState().getTask().getSlotStates()) {
      if (!setSlots.contains(slotState.getSlot())) {
        slotStates.add(slotState);
      }
    }
    slotStates.addAll(newSlotStates);
    dialogState
        .getTaskState()
        .setTask(new Task(dialogState.getTaskState().getTask().getName(), slotStates));
    LOGGER.info("query:{} setTaskSlots DialogState: {}", entitySemantic.getQuery(), GSON.toJson(dialogState));
    return dialogState;
  }

  // SingleTurn
  public void singleTurnSetTask(Semantic entitySemantic) {
    // slotFilter is not called here, so entity inference sees whatever systemAct this object
    // already holds. setTaskName runs first because it creates the state when none was found, and
    // every later step dereferences it.
    EntityInferenceHandler.entityInference(entitySemantic, entity, systemAct);
    StatusAdapter.setDialogStatusBySemantic(entitySemantic, appId);
    dialogState = setTaskName(dialogState, entitySemantic);
    dialogState = setQueryIntention(dialogState, entitySemantic, false);
    dialogState = setTaskSlots(dialogState, entitySemantic);
    dialogState = setTaskLiveState(dialogState, entitySemantic, false);
  }

  /**
   * Reads only the first system action. It takes the first request slot when that is non-blank and
   * the API call when it is non-blank, and with no system actions the systemAct and systemApi
   * fields keep their old values. Outside car devices an OUT_OF_DOMAIN action is marked as an
   * irrelevant answer, which sends multiTurnSetTask down its carry-over branch.
   */
  public Semantic slotFilter(DialogState dialogState, Semantic entitySemantic) {
    List<SystemAction> systemActions = dialogState.getSystemActions();
    if (systemActions != null && systemActions.size() > 0) {
      systemAct = systemActions.get(0).getAct().toString();
      systemApi = systemActions.get(0).getApiCall();
      LOGGER.info("Query: {} DST systemAct: {}, systemApi: {}", entitySemantic.getQuery(), systemAct, systemApi);
      String requestSlot = null;
      String apiCall = null;
      if (systemActions.get(0).getRequestSlots() != null
          && systemActions.get(0).getRequestSlots().size() > 0
          && !StringUtils.isBlank(systemActions.get(0).getRequestSlots().get(0))) {
        requestSlot = systemActions.get(0).getRequestSlots().get(0);
      }
      if (systemActions.get(0).getApiCall() != null
          && !StringUtils.isBlank(systemActions.get(0).getApiCall())) {
        apiCall = systemActions.get(0).getApiCall();
      }
      AlgorithmUtils.dstSlotFilter(entitySemantic, systemAct, requestSlot, apiCall, dst);
    }
    if (!SupportActions.isDeviceCar(appId)
        && DialogAction.OUT_OF_DOMAIN.equals(entitySemantic.getDialogAction())) {
      entitySemantic.setRecallPattern(RecallPatternEnum.MULTI_IRRELEVANT_ANSWER);
    }
    LOGGER.info("query:{} slotFilter DialogState: {}", entitySemantic.getQuery(), GSON.toJson(entitySemantic));
    return entitySemantic;
  }

  /**
   * appId stays null with this constructor, so slotFilter and StatusAdapter receive null.
   */
  public DST(List<DialogState> dialogStates, Entity entity) {
    this.entity = entity;
    parseDialogState(dialogStates);
    setTaskFinish(dialogState);
  }

  public DST(List<DialogState> dialogStates, Entity entity, String appId) {
    this.entity = entity;
    parseDialogState(dialogStates);
    setTaskFinish(dialogState);
    // Assigned after the history is parsed, because neither parseDialogState nor setTaskFinish
    // reads appId.
    this.appId = appId;
  }

  public String getCurPage() {
    return curPage;
  }

  public DialogState getDialogState() {
    return dialogState;
  }

  public String getSystemAct() {
    return systemAct;
  }

  /**
   * The comparison ignores case, so "call" against "CALL" gives false. It also gives false when no
   * previous phone-call intent was found.
   */
  public boolean isIntentChanged(String intent) {
    if (lastTurnIntent != null && !lastTurnIntent.equalsIgnoreCase(intent)) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isTaskFinish() {
    return isTaskFinish;
  }

  public void setRid(String rid) {
    this.rid = rid;
  }
}
