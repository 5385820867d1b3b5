/*
 * Converts a phone-call Semantic from the parser into the platform's Intention model.
 * buildIntentV2 is the entry point: bulidIntentAction picks an action class and PhoneCall entity
 * from the semantic's action name and fills in slots. The semantic's query, score and mapped
 * dialog status go into an IntentionInfo. buildDialogTaskBySemantic adds a DialogTask only when
 * the semantic carries a dialog action. The private to* helpers turn parser enums into slot
 * values. Every method is static, and the logger is the only shared state.
 */
package com.xiaomi.ai.domain.phoneCall.parser.utils;

import com.xiaomi.ai.api.intent.DialogStatus;
import com.xiaomi.ai.api.intent.DialogTask;
import com.xiaomi.ai.api.intent.EntityType;
import com.xiaomi.ai.api.intent.Intention;
import com.xiaomi.ai.api.intent.IntentionAction;
import com.xiaomi.ai.api.intent.IntentionInfo;
import com.xiaomi.ai.api.intent.Resolution;
import com.xiaomi.ai.api.intent.Slot;
import com.xiaomi.ai.api.intent.actions;
import com.xiaomi.ai.api.intent.domain.PhoneCall;
import com.xiaomi.ai.api.intent.domain.SaveIntent;
import com.xiaomi.ai.api.intent.general;
import com.xiaomi.ai.domain.phoneCall.common.CallMode;
import com.xiaomi.ai.domain.phoneCall.common.CardType;
import com.xiaomi.ai.domain.phoneCall.common.NameType;
import com.xiaomi.ai.domain.phoneCall.common.RecallPatternEnum;
import com.xiaomi.ai.domain.phoneCall.common.Semantic;
import com.xiaomi.ai.domain.phoneCall.common.multiturn.DialogAction;
import com.xiaomi.ai.domain.phoneCall.parser.enums.intents;
import com.xiaomi.ai.nlp.lm.util.StringUtils;
import com.xiaomi.common.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntentionTransform {

  /**
   * Domain tag written into every IntentionInfo that buildIntentV2 creates.
   */
  public static final String DOMAIN_NAME = "phonecall";

  private static final Logger LOGGER = LoggerFactory.getLogger(IntentionTransform.class);
  /**
   * Returns null whenever the semantic has no dialog action, and then any select index is dropped
   * too. Otherwise the task is named after the chosen intent and holds either an empty general
   * entity or a select entity carrying the ordinal. Example: dialog action SELECT with select
   * index 2 gives a select slot with ordinal 2, action SELECT and no error type.
   */
  private static DialogTask<EntityType> buildDialogTaskBySemantic(String intentName, Semantic semantic) {
    EntityType spEntity = new general();
    // The select entity replaces the general default so the chosen ordinal travels in the task
    // slots.
    if (semantic.getSelectIndex() != null) {
      Optional<Slot<Integer>> ordinalSlot = Optional.ofNullable(Slot.newInstance(semantic.getSelectIndex()));
      DialogTask.select selectSlot = new DialogTask.select();
      selectSlot.setOrdinal(ordinalSlot);
      spEntity = selectSlot;
    }
    DialogTask<EntityType> dialogTask = null;
    if (semantic.getDialogAction() != null) {
      dialogTask = new DialogTask<>();
      dialogTask.setName(intentName);
      dialogTask.setSlots(spEntity);

      // Order matters: OUT_OF_DOMAIN and EMPTY are tested on the dialog action before the recall
      // pattern, and both force INVOKE. So an out-of-domain turn never gets the IRRELEVANT error
      // type, whatever its recall pattern.
      if (DialogAction.OUT_OF_DOMAIN.equals(semantic.getDialogAction())) {
        dialogTask.setError_type(Optional.ofNullable(DialogTask.ErrorType.OUT_OF_DOMAIN));
        dialogTask.setAction(DialogTask.DialogAction.INVOKE);
      } else if (DialogAction.EMPTY.equals(semantic.getDialogAction())) {
        dialogTask.setError_type(Optional.ofNullable(DialogTask.ErrorType.EMPTY));
        dialogTask.setAction(DialogTask.DialogAction.INVOKE);
      } else if (RecallPatternEnum.MULTI_IRRELEVANT_ANSWER.equals(semantic.getRecallPattern())) {
        dialogTask.setError_type(Optional.ofNullable(DialogTask.ErrorType.IRRELEVANT));
        dialogTask.setAction(toTaskDialogAct(semantic.getDialogAction()));
      } else {
        dialogTask.setAction(toTaskDialogAct(semantic.getDialogAction()));
      }
    }
    return dialogTask;
  }

  /**
   * Returns null in two cases: when the action name matches no known intent, and when Intention
   * construction throws. Callers cannot tell these cases apart.
   */
  public static Intention buildIntentV2(Semantic semantic)  {
    IntentionAction intentionAction = bulidIntentAction(semantic);
    // An unrecognised action stops here, before any IntentionInfo or dialog task is built.
    if (intentionAction == null) {
      return null;
    }
    Intention intention = null;
    IntentionInfo spInfo = new IntentionInfo(DOMAIN_NAME, semantic.getQuery(),
        semantic.getScore(), getDialogStatus(semantic.getDialogStatus()));
    // The task name comes from the built action's own intent name, so it always agrees with the
    // action picked in bulidIntentAction.
    DialogTask<EntityType> dialogTask = buildDialogTaskBySemantic(intentionAction.actionName().intentName(),
        semantic);
    try {
      // Picks the constructor overload with or without a dialog task, depending on whether
      // buildDialogTaskBySemantic produced one.
      intention = dialogTask == null
          ? Intention.newInstance(spInfo, intentionAction)
          : Intention.newInstance(spInfo, intentionAction, dialogTask);
    } catch (Exception e) {
      LOGGER.error("set Intention ERROR", e);
    }
    // Logged even when the result is null.
    LOGGER.info("intentV2 Result: {}", intention);
    return intention;
  }

  /**
   * All candidate slots are computed first. The action name is then compared, ignoring case,
   * against each intent name in turn, and the first match decides the action class, the entity and
   * which slots are kept. Slots a branch does not set are dropped: the text slot is used only for
   * sendMessage, and play type is left out of searchContact, hangup and the record-view intents.
   * No match returns null.
   */
  public static IntentionAction bulidIntentAction(Semantic semantic) {
    IntentionAction intent = null;
    String actionName = semantic.getAction();
    // A blank name gives no slot. Otherwise the value is the raw name, and the resolution is the
    // normalised name when that is non-blank. Example: name "mom" with an empty norm name resolves
    // to "mom"; with norm name "mother" it resolves to "mother".
    Slot<String> nameSlot = StringUtils.isBlank(semantic.getName()) ? null
        : Slot.newInstance(semantic.getName(),
            new Resolution(StringUtils.isBlank(semantic.getNormName()) ? semantic.getName() : semantic.getNormName()));
    // These slots are skipped only for null values, so an empty string still produces a slot,
    // unlike the name, which is tested for blankness.
    Slot<String> relativeNameSlot =
        semantic.getRelativeName() == null ? null : Slot.newInstance(semantic.getRelativeName());
    Slot<String> textSlot =
        semantic.getMessageText() == null ? null : Slot.newInstance(semantic.getMessageText());
    Slot<String> tagSlot = semantic.getTag() == null ? null : Slot.newInstance(semantic.getTag());
    Slot<String> headNumberSlot =
        semantic.getHeadNum() == null ? null : Slot.newInstance(semantic.getHeadNum());
    Slot<String> tailNumberSlot =
        semantic.getTailNum() == null ? null : Slot.newInstance(semantic.getTailNum());
    Slot<PhoneCall.PhoneCallType> callSlot = toCallType(semantic.getCallMode());
    Slot<PhoneCall.PhoneContactsType> contactsSlot = toPhoneContactsType(semantic.getNameType());
    Slot<PhoneCall.PhoneRecordType> recordSlot = toPhoneRecordType(actionName);
    // Only a true hands-free flag creates a play-type slot; false leaves it null.
    Slot<PhoneCall.PlayType> playTypeSlot =
        semantic.getHandFree() ? Slot.newInstance(PhoneCall.PlayType.HandFree) : null;
    // Never null: with no card stated, the slot carries CardType.Default.
    Slot<PhoneCall.CardType> cardSlot = toCardType(semantic.getCardType());
    DialogAction dialogAction = semantic.getDialogAction();

    if (intents.call().toString().equalsIgnoreCase(actionName)) {
      // Three shapes of call. A blank name drops the name, tag and relative-name slots. A NORMAL
      // or null name type keeps them without a contact type. Any other name type also adds the
      // contact type from toPhoneContactsType.
      intent = StringUtils.isBlank(semantic.getName())
          ? new actions.SendAction<>(
          new PhoneCall(new general())
              .setCardType(cardSlot)
              .setCallType(callSlot)
              .setHeadNumber(headNumberSlot)
              .setTailNumber(tailNumberSlot)
              .setPlayType(playTypeSlot))

          : semantic.getNameType() == null || NameType.NORMAL.equals(semantic.getNameType())
              ? new actions.SendAction<>(
              new PhoneCall(new general())
                  .setCardType(cardSlot)
                  .setCallType(callSlot)
                  .setName(nameSlot)
                  .setTag(tagSlot)
                  .setRelativeName(relativeNameSlot)
                  .setHeadNumber(headNumberSlot)
                  .setTailNumber(tailNumberSlot)
                  .setPlayType(playTypeSlot))
              : new actions.SendAction<>(
              new PhoneCall(new general())
                  .setCardType(cardSlot)
                  .setCallType(callSlot)
                  .setName(nameSlot)
                  .setTag(tagSlot)
                  .setRelativeName(relativeNameSlot)
                  .setPhoneContactType(contactsSlot)
                  .setHeadNumber(headNumberSlot)
                  .setTailNumber(tailNumberSlot)
                  .setPlayType(playTypeSlot));
    } else if (intents.searchContact().toString().equalsIgnoreCase(actionName)) {
      // Contact search uses the contacts entity and carries no play type.
      intent =
          new actions.SearchAction<>(
              new PhoneCall<>(new PhoneCall.contacts())
                  .setCardType(cardSlot)
                  .setCallType(callSlot)
                  .setName(nameSlot)
                  .setTag(tagSlot)
                  .setRelativeName(relativeNameSlot)
                  .setHeadNumber(headNumberSlot)
                  .setTailNumber(tailNumberSlot));
    } else if (intents.answer().toString().equalsIgnoreCase(actionName)) {
      intent =
          new actions.AnswerAction<>(
              new PhoneCall<>(new general())
                  .setCardType(cardSlot)
                  .setCallType(callSlot)
                  .setName(nameSlot)
                  .setTag(tagSlot)
                  .setRelativeName(relativeNameSlot)
                  .setHeadNumber(headNumberSlot)
                  .setTailNumber(tailNumberSlot)
                  .setPlayType(playTypeSlot));
    } else if (intents.hangup().toString().equalsIgnoreCase(actionName)) {
      intent =
          new actions.HangUpAction<>(
              new PhoneCall<>(new general())
                  .setCardType(cardSlot)
                  .setCallType(callSlot)
                  .setName(nameSlot)
                  .setTag(tagSlot)
                  .setRelativeName(relativeNameSlot)
                  .setHeadNumber(headNumberSlot)
                  .setTailNumber(tailNumberSlot));
    } else if (intents.sendMessage().toString().equalsIgnoreCase(actionName)) {
      intent =
          new actions.SendAction<>(
              new PhoneCall(new PhoneCall.message())
                  .setCardType(cardSlot)
                  .setCallType(callSlot)
                  .setName(nameSlot)
                  .setTag(tagSlot)
                  .setRelativeName(relativeNameSlot)
                  .setHeadNumber(headNumberSlot)
                  .setTailNumber(tailNumberSlot)
                  .setText(textSlot));
    } else if (intents.videoCall().toString().equalsIgnoreCase(actionName)
        || intents.voiceCall().toString().equalsIgnoreCase(actionName)) {
      // Video and voice calls share the plain-call shape but never add a contact type, whatever
      // the name type.
      intent =
          new actions.SendAction<>(
              new PhoneCall(new general())
                  .setCardType(cardSlot)
                  .setCallType(callSlot)
                  .setName(nameSlot)
                  .setTag(tagSlot)
                  .setRelativeName(relativeNameSlot)
                  .setHeadNumber(headNumberSlot)
                  .setTailNumber(tailNumberSlot)
                  .setPlayType(playTypeSlot));
    } else if (intents.viewAllCalls().toString().equalsIgnoreCase(actionName)
        || intents.viewOutgoingCalls().toString().equalsIgnoreCase(actionName)
        || intents.viewMissedCalls().toString().equalsIgnoreCase(actionName)
        || intents.viewIncomingCalls().toString().equalsIgnoreCase(actionName)) {
      // Call-log views use the record entity, and the record type comes from toPhoneRecordType for
      // these four names.
      intent =
          new actions.SearchAction<>(
              new PhoneCall<>(new PhoneCall.record_())
                  .setCardType(cardSlot)
                  .setCallType(callSlot)
                  .setPhoneRecordType(recordSlot)
                  .setName(nameSlot)
                  .setTag(tagSlot)
                  .setRelativeName(relativeNameSlot)
                  .setHeadNumber(headNumberSlot)
                  .setTailNumber(tailNumberSlot));

    } else if (intents.playRecentAnsweredCalls().toString().equalsIgnoreCase(actionName)
        || intents.playRecentIncomingCalls().toString().equalsIgnoreCase(actionName)
        || intents.playRecentMissedCalls().toString().equalsIgnoreCase(actionName)
        || intents.playRecentOutgoingCalls().toString().equalsIgnoreCase(actionName)) {
      // Playing back recent calls is a send action on the back entity, so it keeps the play type
      // as well as the record type.
      intent =
          new actions.SendAction<>(
              new PhoneCall(new PhoneCall.back())
                  .setCardType(cardSlot)
                  .setCallType(callSlot)
                  .setPhoneRecordType(recordSlot)
                  .setName(nameSlot)
                  .setTag(tagSlot)
                  .setRelativeName(relativeNameSlot)
                  .setHeadNumber(headNumberSlot)
                  .setTailNumber(tailNumberSlot)
                  .setPlayType(playTypeSlot));
    } else if (intents.redial().toString().equalsIgnoreCase(actionName)) {
      intent =
          new actions.SendAction<>(
              new PhoneCall(new PhoneCall.redial())
                  .setCardType(cardSlot)
                  .setCallType(callSlot)
                  .setName(nameSlot)
                  .setTag(tagSlot)
                  .setRelativeName(relativeNameSlot)
                  .setHeadNumber(headNumberSlot)
                  .setTailNumber(tailNumberSlot)
                  .setPlayType(playTypeSlot));
    } else if (intents.refresh().toString().equalsIgnoreCase(actionName)) {
      // Refresh carries only the card slot.
      intent =
          new actions.RefreshAction<>(
              new PhoneCall<>(new general())
                  .setCardType(cardSlot));
    } else if (intents.viewAddressList().toString().equalsIgnoreCase(actionName)) {
      // Here the record type is fixed to Default, because toPhoneRecordType does not map this
      // action name.
      intent =
          new actions.SearchAction<>(
              new PhoneCall<>(new PhoneCall.contacts())
                  .setCardType(cardSlot)
                  .setCallType(callSlot)
                  .setPhoneRecordType(Slot.newInstance(PhoneCall.PhoneRecordType.Default))
                  .setName(nameSlot)
                  .setTag(tagSlot)
                  .setRelativeName(relativeNameSlot)
                  .setHeadNumber(headNumberSlot)
                  .setTailNumber(tailNumberSlot));
    } else if (intents.saveRelativeName().toString().equalsIgnoreCase(actionName)) {
      // Saving a relative name is an activate action aimed at SaveIntent. The contact entity is
      // passed as the optional second argument.
      intent =
          new actions.ActivateAction<>(
              new SaveIntent(),
              Optional.ofNullable(new PhoneCall<>(new PhoneCall.contacts())
                  .setCardType(cardSlot)
                  .setCallType(callSlot)
                  .setPhoneRecordType(Slot.newInstance(PhoneCall.PhoneRecordType.Default))
                  .setName(nameSlot)
                  .setTag(tagSlot)
                  .setRelativeName(relativeNameSlot)
                  .setHeadNumber(headNumberSlot)
                  .setTailNumber(tailNumberSlot)));
    }
    // Still null here when no branch matched.
    return intent;
  }

  /**
   * PROCESSING and FOLLOWUP map across by name. Any other value, null included, becomes FINISH,
   * because the constants are the receivers of equals.
   */
  public static DialogStatus getDialogStatus(com.xiaomi.ai.domain.phoneCall.common.multiturn.DialogStatus dialogStatus) {
    DialogStatus uniDialogStatus = DialogStatus.FINISH;
    if (com.xiaomi.ai.domain.phoneCall.common.multiturn.DialogStatus.PROCESSING.equals(dialogStatus)) {
      uniDialogStatus = DialogStatus.PROCESSING;
    } else if (com.xiaomi.ai.domain.phoneCall.common.multiturn.DialogStatus.FOLLOWUP.equals(dialogStatus)) {
      uniDialogStatus = DialogStatus.FOLLOWUP;
    }
    return uniDialogStatus;
  }

  /**
   * Only VOICE and VIDEO produce a slot; any other mode returns null, so no call-type slot is
   * attached.
   */
  private static Slot<PhoneCall.PhoneCallType> toCallType(CallMode callMode) {
    Slot<PhoneCall.PhoneCallType> callSlot = null;
    switch (callMode) {
      case VOICE:
        callSlot = Slot.newInstance(PhoneCall.PhoneCallType.Voice);
        break;
      case VIDEO:
        callSlot = Slot.newInstance(PhoneCall.PhoneCallType.Video);
        break;
      default:
        break;
    }
    return callSlot;
  }

  /**
   * Starts from Default, so DEFAULT and any unlisted card type both give a Default slot rather
   * than null.
   */
  private static Slot<PhoneCall.CardType> toCardType(CardType cardType) {
    Slot<PhoneCall.CardType> cardSlot = Slot.newInstance(PhoneCall.CardType.Default);
    switch (cardType) {
      case CARD_ONE:
        cardSlot = Slot.newInstance(PhoneCall.CardType.CardOne);
        break;
      case CARD_TWO:
        cardSlot = Slot.newInstance(PhoneCall.CardType.CardTwo);
        break;
      case DEFAULT:
      default:
        break;
    }
    return cardSlot;
  }

  /**
   * FAMOUS, RELATIVE, YELLOW_PAGE and DIGIT each map to a contact type. Other name types, NORMAL
   * among them, return null.
   */
  private static Slot<PhoneCall.PhoneContactsType> toPhoneContactsType(NameType nameType) {
    Slot<PhoneCall.PhoneContactsType> contactsSlot = null;
    switch (nameType) {
      case FAMOUS:
        contactsSlot = Slot.newInstance(PhoneCall.PhoneContactsType.Celebrity);
        break;
      case RELATIVE:
        contactsSlot = Slot.newInstance(PhoneCall.PhoneContactsType.Appellation);
        break;
      case YELLOW_PAGE:
        contactsSlot = Slot.newInstance(PhoneCall.PhoneContactsType.Organization);
        break;
      case DIGIT:
        contactsSlot = Slot.newInstance(PhoneCall.PhoneContactsType.Number);
        break;
      default:
        break;
    }
    return contactsSlot;
  }

  /**
   * Uses exact, case-sensitive equals and pairs each play-recent intent with a view intent:
   * answered with incoming view gives Call, all-calls view with incoming play gives Default, both
   * outgoing give Callout, both missed give Missed. Any other action name returns null.
   */
  private static Slot<PhoneCall.PhoneRecordType> toPhoneRecordType(String actionName) {
    Slot<PhoneCall.PhoneRecordType> recordSlot = null;
    if (intents.playRecentAnsweredCalls().toString().equals(actionName)
        || intents.viewIncomingCalls().toString().equals(actionName)) {
      recordSlot = Slot.newInstance(PhoneCall.PhoneRecordType.Call);
    } else if (intents.viewAllCalls().toString().equals(actionName)
        || intents.playRecentIncomingCalls().toString().equals(actionName)) {
      recordSlot = Slot.newInstance(PhoneCall.PhoneRecordType.Default);
    } else if (intents.viewOutgoingCalls().toString().equals(actionName)
        || intents.playRecentOutgoingCalls().toString().equals(actionName)) {
      recordSlot = Slot.newInstance(PhoneCall.PhoneRecordType.Callout);
    } else if (intents.playRecentMissedCalls().toString().equals(actionName)
        || intents.viewMissedCalls().toString().equals(actionName)) {
      recordSlot = Slot.newInstance(PhoneCall.PhoneRecordType.Missed);
    }
    return recordSlot;
  }

  /**
   * Starts from INVOKE, so any dialog action not listed, such as OUT_OF_DOMAIN or EMPTY, maps to
   * INVOKE. CONFIRM becomes AFFIRM and QUIT becomes EXIT; the rest keep their names.
   */
  private static DialogTask.DialogAction toTaskDialogAct(DialogAction dialogAction) {
    DialogTask.DialogAction taskDialogAction = DialogTask.DialogAction.INVOKE ;

    switch (dialogAction) {
      case CANCEL:
        taskDialogAction = DialogTask.DialogAction.CANCEL;
        break;
      case CONFIRM:
        taskDialogAction = DialogTask.DialogAction.AFFIRM;
        break;
      case DENY:
        taskDialogAction = DialogTask.DialogAction.DENY;
        break;
      case INFORM:
        taskDialogAction = DialogTask.DialogAction.INFORM;
        break;
      case NEGATE:
        taskDialogAction = DialogTask.DialogAction.NEGATE;
        break;
      case SELECT:
        taskDialogAction = DialogTask.DialogAction.SELECT;
        break;
      case QUIT:
        taskDialogAction = DialogTask.DialogAction.EXIT;
        break;
      case CLOSE:
        taskDialogAction = DialogTask.DialogAction.CLOSE;
        break;
      default:
        break;
    }
    return taskDialogAction;
  }
}
