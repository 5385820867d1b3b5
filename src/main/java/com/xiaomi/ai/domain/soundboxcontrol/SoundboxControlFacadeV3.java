/*
 * Exposes the sound-box control domain to the edge framework as a lazily created singleton that
 * delegates work to a SoundboxControlSolver. initEdge must run before parse, provide, getDomain or
 * setInference, because they all use the solver it creates, and release discards it again. parse
 * first recovers the previous dialog turn from the request's offline-session context, then hands
 * the query, that state and the request environment to the solver. The recovered state is kept
 * only when it is recent and belongs to this domain; otherwise parsing proceeds with no prior
 * state.
 */
package com.xiaomi.ai.domain.soundboxcontrol;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xiaomi.ai.api.Nlp;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Context;
import com.xiaomi.ai.api.intent.dialog;
import com.xiaomi.ai.dialog.common.DialogState;
import com.xiaomi.ai.dialog.utils.DialogStateUtil;
import com.xiaomi.ai.edge.common.model.EdgeDomainAbstractV4;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;
import com.xiaomi.ai.edge.common.model.Inference;
import com.xiaomi.common.Optional;

import java.util.List;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoundboxControlFacadeV3 extends EdgeDomainAbstractV4 {
    private static final Logger LOGGER = LoggerFactory.getLogger(SoundboxControlFacadeV3.class);
    /**
     * Double-checked locking: the volatile field makes the instance built inside the synchronized
     * block visible to other threads that read it without the lock.
     */
    private volatile static SoundboxControlFacadeV3 instance = null;
    private String[] warmupListWithoutModel = {"请关机", "暂停", "大声一点", "声音再调小", "现在电量是多少"};
    private String[] warmupListWithModel = {"打开一下我的蓝牙好吗"};

    private SoundboxControlSolver soundboxControlSolver;

    private SoundboxControlFacadeV3() throws Exception {
    }

    /**
     * If the constructor throws, the error is printed, the field stays null and null is returned,
     * so a later call tries to build the instance again.
     */
    public static SoundboxControlFacadeV3 getInstance() {
        if (instance == null) {
            synchronized (SoundboxControlFacadeV3.class) {
                if (instance == null) {
                    try {
                        instance = new SoundboxControlFacadeV3();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return instance;
    }

    @Override
    public boolean initEdge() {
        soundboxControlSolver = new SoundboxControlSolver();
        try {
            soundboxControlSolver.init();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public EdgeIntention parse(EdgeRequestProps requestProps) {
        DialogState dialogState = null;

        try {
            dialogState = sessionManageV2(requestProps);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        return soundboxControlSolver.parseForIntentV2(requestProps.getQuery(), dialogState,
            requestProps.getRequestEnv());
    }

    @Override
    public boolean release() {
        soundboxControlSolver.release();
        soundboxControlSolver = null;
        return true;
    }

    /**
     * @return maybe be null
     */
    public DialogState sessionManageV2(EdgeRequestProps requestProps) throws JsonProcessingException {
        // Scans contexts named "Nlp.OfflineSession" and uses the first data item of each. An item
        // older than 30 s ends the method with null at once; for example, a timestamp 45,000 ms
        // ago gives a delta of 45000, which is over 30000. When several sessions qualify, the last
        // one's dialog states win.
        List<DialogState> coreDialogStates = null;
        Optional<List<dialog.DialogState>> opDialogStates = Optional.empty();
        Nlp.OfflineSessionItemInfo lastOfflineSessionItem = null;
        if (requestProps.getContexts() != null) {
            for (Context context : requestProps.getContexts()) {
                if (!context.getFullName().equals("Nlp.OfflineSession")) {
                    continue;
                }
                Nlp.OfflineSession offlineSession = (Nlp.OfflineSession) context.getPayload();
                LOGGER.info("parse CONTEXT: {}", APIUtils.toJsonString(offlineSession));
                if (offlineSession.getData().isEmpty()) {
                    continue;
                }
                lastOfflineSessionItem = offlineSession.getData().get(0);
                Long delta = System.currentTimeMillis() - lastOfflineSessionItem.getTimestamp();
                if (delta > 30_000L) {
                    LOGGER.info("[$rid][session]last round is longer than 30s");
                    return null;
                }
                opDialogStates = lastOfflineSessionItem.getDialogStates();
            }
            // Only a non-empty list is converted to core states; a conversion exception is printed
            // and leaves coreDialogStates null, which leads to a null return below.
            if (opDialogStates.isPresent()) {
                try {
                    List<dialog.DialogState> dialogStates = opDialogStates.get();
                    if (dialogStates.size() > 0) {
                        coreDialogStates = DialogStateUtil.specToCore(dialogStates);
                    } else {
                        LOGGER.info("[session]last_round parser dialog state empty: {}",
                            lastOfflineSessionItem);
                        coreDialogStates = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                LOGGER.info("[session]last_round parser dialog state isPresent: false");
            }
        }
        if (coreDialogStates == null) {
            LOGGER.info("[session] coreDialogStates is null");
            return null;
        }

        // Only the first core state is considered, and it is accepted only if its query intention
        // exists and its domain is exactly "soundboxControl".
        DialogState dialogState = coreDialogStates.get(0);
        if (dialogState.getQueryIntention() == null || !dialogState.getQueryIntention()
            .getDomain()
            .equals("soundboxControl")) {
            LOGGER.info("[session] query_intention is empty or domain not soundboxControl");
            return null;
        }
        return dialogState;
    }

    @Override
    public boolean setInference(Inference infer) {
        // The model inference is attached to the parser only when it reports the
        // "control-icsf-singleround" model as available; the method returns true either way.
        if (infer != null && infer.available("control-icsf-singleround")) {
            soundboxControlSolver.getParser().setModelParserInference(infer);
        }
        return true;
    }

    /**
     * Returns the solver's JSON parse result, without any session handling.
     */
    public JSONObject parse(String query, EdgeRequestEnv requestEnv) {
        return soundboxControlSolver.parseFor3_0(query, requestEnv);
    }

    @Override
    public String getDomain() {
        return soundboxControlSolver.getDomain();
    }

    @Override
    public List<String> getNormalizeDataForAsr(EdgeRequestEnv requestEnv) {
        return soundboxControlSolver.getAllEntity();
    }

    @Override
    public EdgeResponse provide(EdgeIntention edgeIntention, EdgeRequestProps requestProps) {
        return soundboxControlSolver.provideFor3_0(edgeIntention, requestProps);
    }
}
