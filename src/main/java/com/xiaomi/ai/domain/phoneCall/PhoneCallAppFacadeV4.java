/*
 * Serves the phonecall domain as one shared instance: parse turns a request into an intention
 * through Parser, and provide hands that intention to PhoneCallProvider. The private constructor
 * leaves both collaborators null, so initEdge must run before parse, provide, setData or
 * setInference, and again after release. parse pulls the init-wakeup flag and offline dialog
 * states from the request contexts before calling the parser.
 */
package com.xiaomi.ai.domain.phoneCall;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.xiaomi.ai.api.General;
import com.xiaomi.ai.api.Nlp;
import com.xiaomi.ai.api.common.Context;
import com.xiaomi.ai.api.intent.dialog;
import com.xiaomi.ai.dialog.common.DialogState;
import com.xiaomi.ai.dialog.utils.DialogStateUtil;
import com.xiaomi.ai.domain.phoneCall.parser.Parser;
import com.xiaomi.ai.edge.common.model.EdgeDomainAbstractV4;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;
import com.xiaomi.ai.edge.common.model.Inference;
import com.xiaomi.common.Optional;

import java.lang.reflect.Array;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhoneCallAppFacadeV4 extends EdgeDomainAbstractV4 {
    private static final Logger LOGGER = LoggerFactory.getLogger(PhoneCallAppFacadeV4.class);
    private static final Gson GSON;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile PhoneCallAppFacadeV4 instance = null;

    private Parser parser;
    private PhoneCallProvider phoneCallProvider;

    private PhoneCallAppFacadeV4() {
    }

    public static PhoneCallAppFacadeV4 getInstance() {
        if (instance == null) {
            synchronized (PhoneCallAppFacadeV4.class) {
                if (instance == null) {
                    // A failed construction is printed and swallowed, leaving instance null so the
                    // next call tries again.
                    try {
                        instance = new PhoneCallAppFacadeV4();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return instance;
    }

    public String getDomain() {
        return "phonecall";
    }

    public boolean initEdge() {
        this.parser = new Parser();
        this.phoneCallProvider = new PhoneCallProvider();

        return true;
    }

    public EdgeResponse provide(EdgeIntention edgeIntention, EdgeRequestProps edgeRequestProps) {
        return this.phoneCallProvider.provide(edgeIntention, edgeRequestProps);
    }

    /**
     * isInitWakeup stays false unless a General.RequestState context holds the flag, and
     * dialogStates stays null unless an offline session yields a non-empty list that converts
     * without throwing.
     */
    public EdgeIntention parse(EdgeRequestProps edgeRequestProps) {
        Optional<List<dialog.DialogState>> dialogStateOptional = Optional.empty();
        List<DialogState> dialogStates = null;
        boolean isInitWakeup = false;

        List<Context> contexts = edgeRequestProps.getContexts();
        if (contexts != null) {
            for (Context context : edgeRequestProps.getContexts()) {
                String contextFullName = context.getFullName();
                String namespace = context.getNamespace();

                // Both the full name and the namespace must match before the payload is cast to
                // General.RequestState.
                if ("General.RequestState".equals(contextFullName) &&
                    "General".equals(namespace)) {
                    Optional<Boolean> initWakeupOptional = ((General.RequestState) context.getPayload()).isInitWakeup();
                    if (initWakeupOptional.isPresent()) {
                        isInitWakeup = initWakeupOptional.get();
                    }
                }

                // Each matching context with data overwrites dialogStateOptional, so with several
                // offline sessions the last one with items decides.
                if (context.getFullName().equals("Nlp.OfflineSession")) {
                    Nlp.OfflineSession offlineSession = (Nlp.OfflineSession) context.getPayload();
                    LOGGER.info("parse CONTEXT: {}", offlineSession);
                    List<Nlp.OfflineSessionItemInfo> OfflineSessionItems = offlineSession.getData();
                    // Only the first session item is read, and an empty data list adds no dialog
                    // states.
                    if (!OfflineSessionItems.isEmpty()) {
                        Nlp.OfflineSessionItemInfo info = OfflineSessionItems.get(0);
                        dialogStateOptional = info.getDialogStates();
                    }
                }
            }

            // Conversion errors are printed and swallowed, so parsing still goes on.
            if (dialogStateOptional.isPresent()) {
                try {
                    List<dialog.DialogState> dss = dialogStateOptional.get();
                    if (dss.size() > 0) {
                        dialogStates = DialogStateUtil.specToCore(dss);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The parser always sees lower-case text, for example "Call Mom" becomes "call mom".
        String query = edgeRequestProps.getQuery().toLowerCase();

        EdgeIntention edgeIntention = this.parser.parse(query, dialogStates,
            edgeRequestProps.getRequestEnv(),  isInitWakeup);
        LOGGER.info("rid: {}, final Result: getDialogState: {}", edgeRequestProps.getRequestId(),
            GSON.toJson(edgeIntention.getDialogState()));
        return edgeIntention;
    }

    public boolean release() {
        this.parser = null;
        this.phoneCallProvider = null;
        return false;
    }

    /**
     * The no-argument refresh runs on every call, even when data is null or not an array. Each
     * array element then goes through String.valueOf, so a String[]{"A","B"} causes two refreshes
     * and logs size 2. The return value comes from the superclass.
     */
    public boolean setData(Object data) {
        this.parser.entity().refreshContactNameList();
        if (data != null && data.getClass().isArray()) {
            int length = Array.getLength(data);
            for (int i = 0; i < length; i++) {
                this.parser.entity().refreshContactNameList(String.valueOf(Array.get(data, i)));
            }
            LOGGER.info("update contact list, size: {}", length);
        }
        return super.setData(data);
    }

    /**
     * The model is installed only when it reports phonecall-icsf as available; the method returns
     * false either way.
     */
    public boolean setInference(Inference inference) {
        if (inference != null && inference.available("phonecall-icsf")) {
            this.parser.singleTurnParser().setIcsfParser(inference);
        }
        return false;
    }

    static {
        // Runs at class load, before any logging; the naming policy writes camelCase field names
        // in snake case, so a field dialogState appears as dialog_state.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        GSON = gsonBuilder.create();
    }
}
