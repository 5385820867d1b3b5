/*
 * Checks that DialogStateUtil turns the dialog core's DialogState into the spec's
 * dialog.DialogState and back, both for one state and for lists. Equality is judged by comparing
 * coreToString output, so any field the string form leaves out is not checked.
 */
package com.xiaomi.ai.dialog.utils;

import static org.junit.Assert.assertEquals;

import com.xiaomi.ai.api.intent.dialog;
import com.xiaomi.ai.dialog.common.DialogAct;
import com.xiaomi.ai.dialog.common.DialogState;
import com.xiaomi.ai.dialog.common.DialogStatus;
import com.xiaomi.ai.dialog.common.QueryIntention;
import com.xiaomi.ai.dialog.common.SlotValue;
import com.xiaomi.ai.dialog.common.SystemAction;
import com.xiaomi.ai.dialog.common.TaskState;
import com.xiaomi.ai.dialog.common.UnexpectedTimes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class DialogStateUtilTest {

    /**
     * Builds a state with a three-argument SlotValue in the intention and a two-argument SlotValue
     * in the system action, so both constructor forms go through the conversion.
     */
    private static DialogState core(String query, DialogStatus status) {
        QueryIntention intention = new QueryIntention("phonecall", "call", DialogAct.REQUEST,
                new ArrayList<>(Arrays.asList(new SlotValue("name", "zhang san", "zhangsan"))), 0.75f, true, status);
        List<SystemAction> actions = new ArrayList<>(Collections.singletonList(
                new SystemAction(DialogAct.SELECT, new ArrayList<>(Arrays.asList(new SlotValue("name", "li si"))))));
        return new DialogState(query, intention, new TaskState(), actions, "which one?", new UnexpectedTimes(1, 0, 2, 0));
    }

    @Test
    public void coreToSpecAndBack() throws Exception {
        DialogState core = core("call zhang san", DialogStatus.FOLLOWUP);

        dialog.DialogState spec = DialogStateUtil.coreToSpec(core);
        dialog.QueryIntention specIntention = spec.getQueryIntention().get();
        assertEquals("call zhang san", spec.getQuery());
        assertEquals("call", specIntention.getIntent());
        assertEquals(dialog.DialogAct.REQUEST, specIntention.getAct());
        // The status moves from the core's DialogStatus to the DialogStatus in the api intent
        // package and must keep the same constant, FOLLOWUP.
        assertEquals(com.xiaomi.ai.api.intent.DialogStatus.FOLLOWUP, specIntention.getDialogStatus());

        // The round trip core, spec, core must give the same string as the original core, which
        // covers the task state, the system actions and the counters as well.
        assertEquals(DialogStateUtil.coreToString(core), DialogStateUtil.coreToString(DialogStateUtil.specToCore(spec)));
    }

    @Test
    public void listsConvertBothWays() throws Exception {
        List<DialogState> cores = Arrays.asList(core("first", DialogStatus.PROCESSING), core("second", DialogStatus.SESSION_FINISH));

        // The list overloads are chained in the same way, and order is kept, so element i of back
        // is compared with element i of cores.
        List<DialogState> back = DialogStateUtil.specToCore(DialogStateUtil.coreToSpec(cores));

        assertEquals(2, back.size());
        for (int i = 0; i < cores.size(); i++) {
            assertEquals(DialogStateUtil.coreToString(cores.get(i)), DialogStateUtil.coreToString(back.get(i)));
        }
    }
}
