package com.xiaomi.ai.offline.capability;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ai.api.Common;
import com.xiaomi.ai.api.Dialog;
import com.xiaomi.ai.api.Execution;
import com.xiaomi.ai.api.Nlp;
import com.xiaomi.ai.api.SpeechSynthesizer;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Event;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.common.InstructionHeader;
import com.xiaomi.ai.api.intent.IntentUtils;
import com.xiaomi.ai.api.intent.IntentsWithRelation;
import com.xiaomi.ai.api.intent.dialog;
import com.xiaomi.ai.edge.EdgeNluFacade;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;
import com.xiaomi.ai.edge.common.resource.Cache;
import com.xiaomi.ai.edge.common.resource.Config;
import com.xiaomi.ai.edge.common.resource.EdgeUpdatedResourceLoader;
import com.xiaomi.ai.edge.model.EdgeModelInitData;
import com.xiaomi.ai.edge.model.Intention;
import com.xiaomi.ai.offline.core.SpeechConfig;
import com.xiaomi.ai.offline.core.SpeechController;
import com.xiaomi.ai.offline.data.SpeechNlpResult;
import com.xiaomi.ai.offline.log.SLogger;
import com.xiaomi.ai.offline.state.RequestState;
import com.xiaomi.ai.offline.track.TrackManager;
import com.xiaomi.ai.offline.utils.InitHandler;
import com.xiaomi.ai.offline.utils.PreferenceUtil;
import com.xiaomi.ai.offline.utils.SpecUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Singleton front end for the on-device NLU. Work is posted to mHandler. Every resolve that passes
 * the dialog-id check ends in exactly one onNlpResult call, and so does every handled event. The
 * listener is called without a null check, so setNlpResultListener must run before resolve or
 * handleEvent.
 */
public final class NlpEngine {

    public static final String TAG = "NlpEngine";

    /**
     * Asset folder prefix. The Cache provider looks up its keys under this folder when it falls
     * back to assets.
     */
    private static final String NLP_ASSERT_CACHE_PATH = "nlp_cache/";

    // remote cache path and version
    private static final String CLOUD_NLP_KEY = "nlp";
    /**
     * Holds the downloaded zip's version. It defaults to 0, which only wins over the bundled
     * assets version if that version is negative.
     */
    private static final String CLOUD_NLP_CACHE_VERSION_KEY = "nlp_cache.zipVersion";
    private static final String NLP_CACHE_FILE = "nlp_cache.zip";

    private static NlpEngine sInstance;

    private final InitHandler mHandler;

    private final SpeechController mSpeechController;

    private NlpResultListener mNlpResultListener;

    private Context mContext;

    /**
     * Read and written only inside the preLoad task, so the base model is loaded at most once.
     */
    private boolean preloaded = false;

    /**
     * private constructor
     */
    private NlpEngine(Context context) {
        this.mContext = context;

        // Reads preferences through mContext, so it must stay after the assignment above.
        setResourceProvider();

        // init nlp config
        Config.setExtractPath(new File(context.getFilesDir(), "nlp").getPath());
        // The same string names the object cache folder below. Change both together so one version
        // never reads cached objects written by another.
        Config.setVersion("40f8ceea");
        Config.setCachePath(new File(context.getFilesDir(), "objectCache/40f8ceea"));
        Config.setUseCache(true);

        mSpeechController = SpeechController.getInstance();
        mHandler = new InitHandler(TAG, 5);
    }

    /**
     * Installs two stream providers that prefer the downloaded zip. The zip is used only when its
     * stored version is newer than the assets version and its folder is set. The preferences are
     * read once here and captured. Because this runs only in the singleton's constructor, a later
     * download is not seen by this instance.
     */
    private void setResourceProvider() {
        int cloudVersion = PreferenceUtil.getPreference(mContext)
                .getInt(CLOUD_NLP_CACHE_VERSION_KEY, 0);
        String cloudCacheDir = PreferenceUtil.getPreference(mContext)
                .getString(CLOUD_NLP_KEY, "");
        // With cloudCacheDir "/a/nlp" this gives "/a/nlp/nlp_cache.zip". An empty folder gives
        // "/nlp_cache.zip", which the empty check below never opens.
        String nlpCachePath = cloudCacheDir + "/" + NLP_CACHE_FILE;
        SLogger.i(TAG, "setResourceProvider: cloudVersion=" + cloudVersion + ", cloudCacheDir=" + cloudCacheDir
                + ", assetsVersion=" + SpeechConfig.FEATURE.getNlpCacheVersion() + ", nlpCachePath=" + nlpCachePath);

        Cache.setCacheStreamProvider(key -> {
            String source = "";
            InputStream inputStream = null;
            // The assets version is read on every lookup, while the cloud values stay fixed from
            // setup.
            int assetsVersion = SpeechConfig.FEATURE.getNlpCacheVersion();

            if (cloudVersion > assetsVersion && !TextUtils.isEmpty(cloudCacheDir)) {
                try {
                    // A missing entry returns null, and a failure to open the zip is caught. Both
                    // fall through to assets below.
                    inputStream = getInputStreamFromZip(nlpCachePath, key);
                    source = "cloud";
                } catch (IOException e) {
                    SLogger.w(TAG, "Cache: load from zip failed: " + key);
                }
            }

            // If the asset is missing too, null is returned to the caller.
            if (null == inputStream) {
                // Use assets data
                SLogger.i(TAG, "Cache: get cache from assets, key is " + key);
                try {
                    inputStream = mContext.getAssets().open(NLP_ASSERT_CACHE_PATH + key);
                    source = "assets";
                } catch (IOException e) {
                    SLogger.w(TAG, "Cache: load from assets failed: " + key);
                }
            }
            SLogger.d(TAG, "Cache: inputStream=" + inputStream + ", key=" + key + " from " + source);
            return inputStream;
        });

        EdgeUpdatedResourceLoader.setResourceProvider(key -> {
            String source = "";
            InputStream inputStream = null;
            int assetsVersion = SpeechConfig.FEATURE.getNlpCacheVersion();

            if (cloudVersion > assetsVersion && !TextUtils.isEmpty(cloudCacheDir)) {
                try {
                    inputStream = getInputStreamFromZip(nlpCachePath, key);
                    source = "cloud";
                } catch (IOException e) {
                    SLogger.w(TAG, "Resource: load from zip failed: " + key);
                }
            }

            if (null == inputStream) {
                SLogger.i(TAG, "Resource: get resource from assets, key is " + key);
                // Falls back to the class loader rather than the assets folder. It may return
                // null, and the source is still logged as "jar" in that case.
                inputStream = NlpEngine.class.getClassLoader().getResourceAsStream(key);
                source = "jar";
            }
            SLogger.d(TAG, "Resource: inputStream=" + inputStream + ", key=" + key + " from " + source);
            return inputStream;
        });
    }

    /**
     * Opens the zip once per key. The returned stream owns both the entry stream and the ZipFile,
     * so the caller must close it or the file stays open. Returns null when the key has no entry.
     */
    private InputStream getInputStreamFromZip(String zipPath, String key) throws IOException {
        ZipFile zipFile = new ZipFile(zipPath);
        ZipEntry zipEntry = zipFile.getEntry(key);

        if (null != zipEntry) {
            InputStream zipInputStream = zipFile.getInputStream(zipEntry);

            // This delegating wrapper exists so that close() also releases the ZipFile.
            return new InputStream() {
                @Override
                public int read() throws IOException {
                    return zipInputStream.read();
                }

                @Override
                public int read(byte[] b) throws IOException {
                    return zipInputStream.read(b);
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    return zipInputStream.read(b, off, len);
                }

                @Override
                public int available() throws IOException {
                    return zipInputStream.available();
                }

                @Override
                public void close() {
                    // close() declares no IOException, so close errors are printed and swallowed.
                    try {
                        zipInputStream.close();
                        zipFile.close();
                        SLogger.d(TAG, "getInputStreamFromZip: close entry: " + key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public synchronized void mark(int readlimit) {
                    zipInputStream.mark(readlimit);
                }

                @Override
                public boolean markSupported() {
                    return zipInputStream.markSupported();
                }

                @Override
                public synchronized void reset() throws IOException {
                    zipInputStream.reset();
                }

                @Override
                public long skip(long n) throws IOException {
                    return zipInputStream.skip(n);
                }
            };
        } else {
            // No entry: the file is closed at once and null tells the provider to fall back.
            zipFile.close();
            return null;
        }
    }

    /**
     * Only the first Execution.RequestControl context counts. TTS is off only when that context
     * lists TTS as disabled. No such context, or an empty list, means enabled.
     */
    private boolean enableTts(List<com.xiaomi.ai.api.common.Context> contexts) {
        for (com.xiaomi.ai.api.common.Context context : contexts) {
            if ("Execution.RequestControl".equals(context.getFullName())) {
                Execution.RequestControl requestControl = (Execution.RequestControl) context.getPayload();
                return !requestControl.getDisabled().contains(Execution.RequestControlType.TTS);
            }
        }
        return true;
    }

    /**
     * Synchronized so that concurrent first calls create a single instance. Later calls ignore
     * their context argument.
     */
    public static synchronized NlpEngine getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NlpEngine(context);
        }
        return sInstance;
    }

    /**
     * Turns one EdgeResponse into one SpeechNlpResult. A null response or an empty instruction
     * list gives an empty result with an error message and no priority. intention is null on the
     * event path, so only resolve appends the intents instruction.
     */
    private void handleNlpResult(String dialogId, EdgeRequestProps properties,
                                 Intention intention, EdgeResponse response) {
        final TrackManager trackManager = mSpeechController.getTrackManager();
        if (response == null || response.getInstructionList().isEmpty()) {
            if (response == null) {
                SLogger.e(TAG, "handleNlpResult: " +
                        "resolve provide finish " + properties.getQuery() +
                        ", skill occur error " + " dialog:" + dialogId);
            } else {
                SLogger.e(TAG, "handleNlpResult: " +
                        "resolve provide finish " + properties.getQuery() +
                        ", empty instruction " + dialogId);
            }
            SpeechNlpResult result = new SpeechNlpResult();
            result.setErrMsg("provide empty instruction");
            if (trackManager != null)
                trackManager.trackDebugInfo(dialogId,
                        "nlp_edge_resolve_result",
                        "provide empty instruction");
            result.setDialogId(dialogId);
            result.setInstructions(Collections.emptyList());
            mNlpResultListener.onNlpResult(result);
            return;
        }
        // A copy, because entries are removed and appended below and the response's own list must
        // stay unchanged.
        List<Instruction<?>> instructions = new ArrayList<>(response.getInstructionList());
        // Appends an Nlp.IntentsWithRelation holding the intents as JSON plus both dialog states
        // when present. On a JSON error only this instruction is dropped; the rest are still
        // delivered.
        if (null != intention && null != intention.getOriginIntention().getIntentsWithRelation()) {
            try {
                EdgeIntention originIntention = intention.getOriginIntention();
                IntentsWithRelation algoIntents = originIntention.getIntentsWithRelation();
                Nlp.IntentsWithRelation payload = new Nlp.IntentsWithRelation();
                String json = IntentUtils.toJsonString(algoIntents);
                JsonNode jsonNode = APIUtils.getObjectMapper().readTree(json);
                payload.setIntent((ObjectNode) jsonNode);
                if (originIntention.getDialogState() != null) {
                    List<dialog.DialogState> dialogStates = new ArrayList<>();
                    dialogStates.add(originIntention.getDialogState());
                    payload.setParserScoreDialogStates(dialogStates);
                }
                if (response.getDialogState() != null) {
                    List<dialog.DialogState> dialogStates = new ArrayList<>();
                    dialogStates.add(response.getDialogState());
                    payload.setDialogStates(dialogStates);
                    if(trackManager != null) {
                        trackManager.trackSpeechPoint(dialogId, "dialog_state",
                                payload.getDialogStates().get().toString());
                    }
                }
                // Appended before the loop so it also receives the dialog id and the offline flag.
                instructions.add(APIUtils.buildInstruction(payload));
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }
        boolean enableTtsInstruction = enableTts(properties.getContexts());
        boolean isFinishDialogReject = false;
        // Removal goes through the iterator. Removing from the list during the loop would throw
        // ConcurrentModificationException.
        for (Iterator<Instruction<?>> i = instructions.iterator(); i.hasNext(); ) {
            Instruction instruction = i.next();
            if ("Nlp.StartAnswer".equals(instruction.getFullName())) {
                i.remove();
            }
            if ("Nlp.FinishAnswer".equals(instruction.getFullName())) {
                i.remove();
            }
            // process speak instruction, update codec and sample rate
            if ("SpeechSynthesizer.Speak".equals(instruction.getFullName())) {
                if (!enableTtsInstruction) {
                    i.remove();
                } else {
                    SpeechSynthesizer.Speak speak = (SpeechSynthesizer.Speak) instruction.getPayload();
                    // Every kept Speak is forced to PCM at 16000 Hz.
                    speak.setCodec(Common.TTSCodec.PCM);
                    speak.setSampleRate(16000);
                }
                // Tracked even when the Speak was just removed because TTS is disabled.
                Optional.ofNullable(mSpeechController
                        .getTrackManager()).ifPresent(tm -> tm.trackNlpSpeechSynthesizerSpeakTimeStamp(dialogId, true));
            }else if ("Dialog.Reject".equals(instruction.getFullName())){
                isFinishDialogReject = true;
                Optional.ofNullable(mSpeechController
                        .getTrackManager()).ifPresent(tm -> tm.trackDialogRejectTimestamp(dialogId, true));
            }
            // Also runs on removed instructions; only the kept ones reach the listener.
            instruction.setDialogId(dialogId);
            ((InstructionHeader) instruction.getHeader()).setIsOffline(true);
        }

        if (null != trackManager) {
            trackManager.trackSpeechTimestamp(dialogId, "speech_offline_recv_nlp_result");
            trackManager.trackDebugInfo(dialogId,
                    "nlp_edge_resolve_result", "success");
            // True if any Dialog.Reject was in the final instruction list.
            trackManager.trackPostRejectResult(dialogId, isFinishDialogReject);
        }
        SLogger.i(TAG, "handleNlpResult: nlp resolve finish " +
                properties.getQuery() + " result " + instructions.size() +
                " dialog: " + dialogId);
        SpeechNlpResult speechNlpResult = new SpeechNlpResult();
        speechNlpResult.setDialogId(dialogId);
        speechNlpResult.setInstructions(instructions);
        speechNlpResult.setPriority(response.getPriority());
        mNlpResultListener.onNlpResult(speechNlpResult);
    }

    /**
     * Single Dialog.Finish result, sent when the query is empty.
     */
    private void responseDialogFinish(String dialogId) {
        Instruction instruction = APIUtils.buildInstruction(new Dialog.Finish());
        instruction.setDialogId(dialogId);
        ((InstructionHeader) instruction.getHeader()).setIsOffline(true);

        List<Instruction<?>> instructions = new ArrayList<>();
        instructions.add(instruction);

        SpeechNlpResult speechNlpResult = new SpeechNlpResult();
        speechNlpResult.setDialogId(dialogId);
        speechNlpResult.setInstructions(instructions);
        mNlpResultListener.onNlpResult(speechNlpResult);
    }

    /**
     * Single Dialog.Reject result carrying the query, sent when the dialog is already flagged
     * Rejected.
     */
    private void responseRejection(String query, String dialogId) {
        Dialog.Reject reject = new Dialog.Reject();
        reject.setQuery(query);
        Instruction instruction = APIUtils.buildInstruction(reject);
        instruction.setDialogId(dialogId);
        ((InstructionHeader) instruction.getHeader()).setIsOffline(true);
        Optional.ofNullable(mSpeechController
                .getTrackManager()).ifPresent(tm -> tm.trackDialogRejectTimestamp(dialogId, true));

        List<Instruction<?>> instructions = new ArrayList<>();
        instructions.add(instruction);

        SpeechNlpResult speechNlpResult = new SpeechNlpResult();
        speechNlpResult.setDialogId(dialogId);
        speechNlpResult.setInstructions(instructions);
        mNlpResultListener.onNlpResult(speechNlpResult);
    }

    /**
     * Tracking only. The caller in resolve catches anything thrown here, so tracking never blocks
     * the result. It does nothing without a tracker or an intention.
     */
    private void trackNlp(String dialogId, TrackManager trackManager, Intention intention,
                          EdgeResponse edgeResponse) throws Exception {
        if (trackManager == null || intention == null) {
            return;
        }

        if (edgeResponse == null) {
            SLogger.e(TAG, "trackNlp: edge response is null.");
            return;
        }

        EdgeResponse.Priority priority = edgeResponse.getPriority();
        if (null != priority) {
            trackManager.trackDebugInfo(dialogId, "offline.nlp.priority", priority.name());
        }
        trackManager.trackDebugInfo(dialogId, "nlp_edge_domain", intention.getDomain());
        if (intention.getOriginIntention() == null) {
            return;
        }
        JsonNode trackInfo = intention.getOriginIntention().getTrackInfo();
        if (trackInfo != null) {
            // Merges the response's track info into the intention's own object node under
            // "provide", which changes that node. A non-object node is sent without the merge.
            if (trackInfo instanceof ObjectNode && edgeResponse.getTrackInfo() != null) {
                ObjectNode jsonNodes = (ObjectNode) trackInfo;
                jsonNodes.set("provide", edgeResponse.getTrackInfo());
            }
            trackManager.trackNlpEdgeTrackInfo(dialogId, trackInfo.toString());
        }
        if (intention.getOriginIntention().getIntentsWithRelation() != null) {
            trackManager.trackDebugInfo(
                    dialogId,
                    "nlp_edge_intents",
                    APIUtils.toJsonString(intention.getOriginIntention().getIntentsWithRelation()));
        }
        // Each link in the chain is checked because any of them may be null or empty.
        if (intention.getOriginIntention().getIntentsWithRelation() != null
                && intention.getOriginIntention().getIntentsWithRelation().intents() != null
                && intention.getOriginIntention().getIntentsWithRelation().intents().size() > 0
                && intention.getOriginIntention().getIntentsWithRelation().intents().get(0) != null) {
            trackManager.trackSpeechPoint(dialogId, "dialog_status",
                    intention.getOriginIntention().getIntentsWithRelation().intents().get(0).getInfo()
                            .getDialogStatus().toString());
        }
    }

    /**
     * Event path. It skips resolve's dialog-id, reject and empty checks and passes no intention.
     * The properties are built on the caller's thread, unlike in resolve.
     */
    public void handleEvent(Event<?> event, String dialogId, List<com.xiaomi.ai.api.common.Context> contexts) {
        SLogger.i(TAG, "handleEvent: " + event.getFullName()
                + " dialog: " + dialogId);
        Optional.ofNullable(mSpeechController
                .getTrackManager()).ifPresent(tm -> tm.trackNlpStartTimestamp(dialogId, true));

        final EdgeRequestProps properties = SpecUtils.getEdgeRequestProps(mSpeechController, dialogId, contexts, null);

        mHandler.post(() -> {
            long beginEvent = System.currentTimeMillis();
            EdgeResponse response = EdgeNluFacade.getInstance().handleEvent(event, properties);
            long endEvent = System.currentTimeMillis();
            SLogger.d(TAG, "handleEvent: " + event.getFullName() + ", <query-time>: " + (endEvent - beginEvent));
            Optional.ofNullable(mSpeechController
                    .getTrackManager()).ifPresent(tm -> tm.trackNlpFinishTimestamp(dialogId, true));
            handleNlpResult(dialogId, properties, null, response);
        });
    }

    /**
     * release resource
     */
    public void release() {
        EdgeNluFacade.getInstance().freeBaseModel();
        EdgeNluFacade.getInstance().release();

        mHandler.release();
    }

    /**
     * resolve
     *
     * @param query     query text
     * @param dialogId  dialog id
     * @param contexts  context list
     */
    public void resolve(String query, String dialogId, List<com.xiaomi.ai.api.common.Context> contexts) {
        resolve(query, dialogId, contexts, null);
    }

    /**
     * resolve
     *
     * @param query     query text
     * @param dialogId  dialog id
     * @param contexts   context list
     * @param env request env, may be null
     */
    public void resolve(String query, String dialogId, List<com.xiaomi.ai.api.common.Context> contexts,
                        EdgeRequestEnv env) {
        SLogger.i(TAG, "nlp resolve " + query + ", dialog: " + dialogId);
        mHandler.clearCache();
        mHandler.post(() -> {
            // A queued request for an older dialog ends here with no listener call at all.
            if (!mSpeechController.getCurrentDialogId().equals(dialogId)) {
                SLogger.w(TAG, "nlp resolve id expect " + mSpeechController.getCurrentDialogId()
                        + ", actual " + dialogId);
                return;
            }
            // This check comes before the empty-query check, so a rejected dialog answers with
            // Dialog.Reject even for empty text.
            if (mSpeechController.getRequestState(dialogId).getFlag(RequestState.Flags.Rejected)) {
                SLogger.i(TAG, "nlp resolve reject");
                responseRejection(query, dialogId);
                return;
            }
            if(TextUtils.isEmpty(query)){
                responseDialogFinish(dialogId);
                return;
            }
            final EdgeRequestProps properties = SpecUtils.getEdgeRequestProps(mSpeechController, dialogId, contexts, env);
            // The query is given full ASR confidence of 1.0.
            properties.setAsrScore(1d);
            properties.setQuery(query);

            TrackManager trackManager = mSpeechController.getTrackManager();
            Optional.ofNullable(trackManager).ifPresent(tm -> tm.trackNlpStartTimestamp(dialogId, true));
            long beginNlp = System.currentTimeMillis();
            Intention intention = EdgeNluFacade.getInstance().solveIntention(properties);
            // With no domain hit, solveAnswer is skipped and an empty result with "don't hit
            // domain" is delivered.
            if (intention == null || intention.getDomain() == null) {
                SLogger.w(TAG, "nlp resolve finish " + properties.getQuery() + " don't hit domain"
                        + ", dialog: " + dialogId);
                SpeechNlpResult result = new SpeechNlpResult();
                result.setDialogId(dialogId);
                result.setInstructions(Collections.emptyList());
                result.setErrMsg("don't hit domain");
                if (trackManager != null)
                    trackManager.trackDebugInfo(dialogId,
                            "nlp_edge_resolve_result",
                            "don't hit domain");
                mNlpResultListener.onNlpResult(result);
                return;
            }
            EdgeResponse response = EdgeNluFacade.getInstance().solveAnswer(intention, properties);
            // Logging and tracking are wrapped so that an exception in them cannot stop
            // handleNlpResult.
            try {
                SLogger.d(TAG, "nlp track info " + intention.getOriginIntention().getTrackInfo());
                SLogger.d(TAG, "nlp resolve intention " + intention.getDomain() +
                        " detail: " + intention.getOriginIntention().getIntentsWithRelation());
                trackNlp(dialogId, trackManager, intention, response);
            } catch (Exception e) {
                SLogger.e(TAG, SLogger.throwableToString(e));
            }
            SLogger.i(TAG, "resolve: " + properties.getQuery() + ", dialogId: " + dialogId
                    + ", <query-time> <nlp> : " + (System.currentTimeMillis() - beginNlp));
            Optional.ofNullable(trackManager).ifPresent(tm -> tm.trackNlpFinishTimestamp(dialogId, true));
            handleNlpResult(dialogId, properties, intention, response);
        });
    }

    /**
     * async init model facade
     */
    public void asyncInit(EdgeModelInitData data) {
        mHandler.postInit(() -> EdgeNluFacade.getInstance().refreshDomainData(data));
    }

    public void asyncTask(Runnable runnable) {
        mHandler.postInit(runnable);
    }

    /**
     * get supported event
     *
     * @return supported event
     */
    public Set<String> getSupportedEvent() {
        return EdgeNluFacade.getInstance().getSupportedEvent();
    }

    /**
     * notify nlp finish init
     */
    public void onInitFinish(boolean success) {
        mHandler.onInitFinish(success);
    }

    /**
     * pre load
     */
    public void preLoad() {
        // The check and the set happen inside the posted task, so repeated preLoad calls load the
        // model once.
        mHandler.postInit(() -> {
            if (preloaded) {
                return;
            }
            long begin = System.currentTimeMillis();
            EdgeNluFacade.getInstance().preLoad();
            preloaded = true;
            long preloadDelay = System.currentTimeMillis() - begin;
            SLogger.i(TAG, "<perf-time> <nlp preload> : " + preloadDelay);
            SpeechController.getInstance().trackNlpPreloadTime(preloadDelay);
        });
    }

    /**
     * set nlp result listener
     */
    public void setNlpResultListener(NlpResultListener nlpResultListener) {
        // Must be set before the first result. The engine calls it without a null check.
        mNlpResultListener= nlpResultListener;
    }

    /**
     * Of these callbacks, this class only ever calls onNlpResult.
     */
    public abstract static class NlpResultListener {

        protected abstract void onNlpResult(SpeechNlpResult result);

        protected abstract void onNlpError(int errType, String errMsg);

        protected abstract void onNlpReady(boolean ready, String errMsg);
    }

}
