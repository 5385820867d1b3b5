/*
 * Records what local processing produced for the latest request so it can be sent back as context.
 * updateSession turns the instruction list and dialog state into one offline session item,
 * replacing any earlier item. It also keeps a separate upload record of the dialog state when that
 * state changed. buildSessionContext wraps the offline session as a context only while it holds an
 * item, and handleRenewSession empties it when an event carries a General.RenewSession context.
 */
package com.xiaomi.ai.android.b;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.xiaomi.ai.api.Nlp;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Context;
import com.xiaomi.ai.api.common.Event;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.common.InstructionHeader;
import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.intent.dialog;
import com.xiaomi.ai.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class EngineSession2 {
    private final Nlp.OfflineSession offlineSession = new Nlp.OfflineSession();
    /**
     * Replaced only when a call reports a changed dialog state; otherwise the previous record is
     * kept, or null before the first change.
     */
    private Nlp.UploadDialogState uploadDialogState;

    public void updateSession(String requestId, List<Instruction<? extends InstructionPayload>> list, dialog.DialogState dialogState, boolean dialogStateChanged) {
        Logger.info("EngineSession", "updateSession: instructions size=" + list.size() + ", dialogState=" + dialogState + ", dialogStateChanged=" + dialogStateChanged);
        Nlp.OfflineSessionItemInfo offlineInfo = new Nlp.OfflineSessionItemInfo();
        ArrayList instructionList = new ArrayList();
        for (Instruction<? extends InstructionPayload> instruction : list) {
            // The intent of an Nlp.IntentsWithRelation instruction is copied onto the item; if
            // several appear, the last one wins.
            if ("Nlp.IntentsWithRelation".equals(instruction.getFullName())) {
                offlineInfo.setIntention(((Nlp.IntentsWithRelation) instruction.getPayload()).getIntent());
            }
            instructionList.add(instruction);
            InstructionHeader header = instruction.getHeader();
            boolean isOffline;
            if (header.getIsOffline() != null && header.getIsOffline().isPresent()) {
                isOffline = header.getIsOffline().get();
            }
            else{
                isOffline = false;
            }
        }
        // Holds zero or one dialog state, and the same list goes into both the upload record and
        // the offline item.
        ArrayList dialogStates = new ArrayList();
        if (dialogState != null) {
            dialogStates.add(dialogState);
            Logger.info("EngineSession", "set dialogState of " + requestId);
        } else {
            Logger.info("EngineSession", "dialogState is null " + requestId);
        }
        // This runs before serialisation below, so the upload record is updated even when writing
        // the instructions fails and the offline item is not.
        if (dialogStateChanged) {
            uploadDialogState = new Nlp.UploadDialogState();
            uploadDialogState.setLastRequestId(requestId);
            uploadDialogState.setDialogStates(dialogStates);
            Logger.info("EngineSession", "save dialog state for online result " + requestId);
        }
        try {
            offlineInfo.setInstructions(APIUtils.writeInstructions(instructionList));
        } catch (Exception e) {
            Logger.warn("EngineSession", Logger.throwableToString(e));
            // On failure the offline session keeps its previous item.
            return;
        }
        offlineInfo.setTimestamp(System.currentTimeMillis());
        offlineInfo.setDialogStates(dialogStates);
        offlineInfo.setRequestId(requestId);
        offlineInfo.setSourceType(Nlp.SourceType.OFFLINE_ASR_OFFLINE_NLP);
        offlineInfo.setAnswer(new ArrayNode(JsonNodeFactory.instance));
        // only the latest item is kept
        List<Nlp.OfflineSessionItemInfo> data = offlineSession.getData();
        // A null list is replaced by a new one; otherwise the returned list is emptied in place,
        // so after the add it holds exactly this one item.
        if (data == null) {
            data = new ArrayList<>();
        } else {
            while (data.size() >= 1) {
                data.remove(0);
            }
        }
        data.add(offlineInfo);
        offlineSession.setData(data);
    }

    public Nlp.UploadDialogState getUploadDialogState() {
        return uploadDialogState;
    }

    public void handleRenewSession(Event<?> event) {
        for (Context<?> context : event.getContexts()) {
            // A renew marker empties the data list, after which buildSessionContext returns null
            // until the next updateSession.
            if ("General.RenewSession".equals(context.getFullName())) {
                ArrayList<Nlp.OfflineSessionItemInfo> data = new ArrayList<>();
                offlineSession.setData(data);
            }
        }
    }

    public Nlp.OfflineSession getOfflineSession() {
        return offlineSession;
    }

    public Context buildSessionContext() {
        // No context is built for an empty session, so callers must handle null.
        if (offlineSession.getData() == null || offlineSession.getData().isEmpty()) {
            return null;
        }
        return APIUtils.buildContext(offlineSession);
    }
}
