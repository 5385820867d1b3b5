/*
 * Handles a non-create alarm request. It parses the intention's alarm items, narrows them with
 * NewAlarmFilterAivs.filter, and writes the counts and the narrowed list back into the intention
 * before setting the dialog session status. Delete, modify, open and close go through
 * updateStatus, which decides from the previous question and the answer type whether the dialog
 * finishes or asks again; every other operation ends as a single-turn dialog.
 */
package com.xiaomi.ai.domain.alarm.provider.operate;

import com.google.gson.Gson;
import com.xiaomi.ai.domain.alarm.base.ParamPackage;
import com.xiaomi.ai.domain.alarm.base.QuestionType;
import com.xiaomi.ai.domain.alarm.base.SessionStatus;
import com.xiaomi.ai.domain.alarm.common.AlarmIntention;
import com.xiaomi.ai.domain.alarm.provider.Utils.AivsAlarmItem;
import com.xiaomi.ai.domain.alarm.utils.GsonUtils;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JsonConfig;

public class NonCreateInheritProcessorOfAivsMiai  {
    private static final Gson gson = GsonUtils.gson();

    public static void process(AlarmIntention in, ParamPackage pp) {
        List<AivsAlarmItem> allItemsBeforeLimit = AivsAlarmItem.fromJSONArray(in.getAlarmItems());
        // The original count is read from the raw JSON array before filtering, so it reflects
        // every item sent in.
        int taskSize = in.getAlarmItems().size();
        List<AivsAlarmItem> filteredItems = NewAlarmFilterAivs.filter(in, pp, allItemsBeforeLimit);
        in.setOriginalAlarmItemsCount(taskSize);
        in.setSelectedAlarmItemsCount(filteredItems.size());
        // The filtered items replace the intention's list by serialising them with Gson and
        // re-parsing the result as a JSONArray.
        in.setAlarmItems(JSONArray.fromObject(gson.toJson(filteredItems),
                new JsonConfig()));
        // A null operation throws NullPointerException in this string switch.
        switch (in.getOperation()) {
            case "delete":
            case "modify":
            case "open":
            case "close":
                updateStatus(in);
                break;
            default:
                in.setSessionStatus(SessionStatus.SINGLE_DIALOG);
                in.setComplete(true);
                break;
        }
    }


    private static void updateStatus(AlarmIntention in) {
        // Round 2 is treated as the doubt round: finishing there gives the single-finish status,
        // and an unrecognised answer asks the same question again instead of ending.
        boolean doubtDialog = (in.getDialogRound() == 2);
        QuestionType prevQuestionType = in.getPrevQuestionType();
        // Only the listed question types are handled; any other previous question leaves the
        // session status and completion untouched. A null previous question type throws in this
        // enum switch.
        switch (prevQuestionType) {
            case WHICH_ONE:
                switch (in.getAnswerType()) {
                    case SPECIAL:
                    case INDEX:
                    case ALL:
                    case CANCEL:
                        if (doubtDialog) {
                            in.setSessionStatus(SessionStatus.MULTI_DIALOG_SINGLE_FINISH);
                        } else {
                            in.setSessionStatus(SessionStatus.MULTI_DIALOG_NORMAL_FINISH);
                        }
                        in.setComplete(true);
                        break;
                    default:

                        if (doubtDialog) {
                            in.setQuestionType(prevQuestionType);
                            in.setSessionStatus(SessionStatus.MULTI_DIALOG_ASK_PROCESSING);
                            in.setComplete(false);
                        } else {
                            //无法识别回答，清空闹钟列表并结束会话
                            in.setAlarmItems(new JSONArray());
                            in.setSessionStatus(SessionStatus.MULTI_DIALOG_ASK_FINISH);
                            in.setComplete(true);
                        }

                }
                break;
            case YES_OR_NO:
            case ALL_OR_NOT:
            case ALL_OPERATE_INSTRUCT:
                // These question types accept the same answers as which-one, plus CONFIRM.
                switch (in.getAnswerType()) {
                    case INDEX:
                    case SPECIAL:
                    case ALL:
                    case CONFIRM:
                    case CANCEL:
                        if (doubtDialog) {
                            in.setSessionStatus(SessionStatus.MULTI_DIALOG_SINGLE_FINISH);
                        } else {
                            in.setSessionStatus(SessionStatus.MULTI_DIALOG_NORMAL_FINISH);
                        }
                        in.setComplete(true);
                        break;
                    default:

                        if (doubtDialog) {
                            in.setQuestionType(prevQuestionType);
                            in.setSessionStatus(SessionStatus.MULTI_DIALOG_ASK_PROCESSING);
                            in.setComplete(false);
                        } else {
                            //无法识别回答，清空闹钟列表并结束会话
                            in.setAlarmItems(new JSONArray());
                            in.setSessionStatus(SessionStatus.MULTI_DIALOG_ASK_FINISH);
                            in.setComplete(true);
                        }
                }
                break;
            default:
                break;
        }
    }

}
