/*
 * Drives the lifecycle of the native synthesizer in JniTts and hands synthesis requests to a
 * Dispatcher. init and release only post messages to one HandlerThread, where InitHandler checks
 * the model folder, initializes or releases the library and answers the CallBack, so both run in
 * posting order on that thread. The volatile curState moves from Created through Initing to Idle,
 * between Idle and Running as the dispatcher's task listener sees tasks start and finish, and on
 * to Releasing and Released. synthesize forwards requests only in states between Initing and
 * Releasing.
 */
package com.xiaomi.ai.local;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.xiaomi.ai.local.tts.CallBack;
import com.xiaomi.ai.local.tts.Dispatcher;
import com.xiaomi.ai.local.tts.Request;
import com.xiaomi.ai.local.tts.ResultCode;
import com.xiaomi.ai.local.tts.SmartLog;
import com.xiaomi.ai.local.tts.State;

import java.io.File;

public class TtsEngineController {
    private static final String TAG = TtsEngineController.class.getSimpleName();
    /**
     * Returned only by getConfig when no config has been set; init builds its dispatcher from the
     * config passed to it instead.
     */
    private static final Config DEFAULT_CONFIG = (new Config()).setKeepAliveTime(60).setMaxRoutes(2);
    private Context mContext;

    private HandlerThread handlerThread = null;
    private Handler handler = null;
    private final int MSG_INIT = 1;
    private final int MSG_RELEASE = 2;
    private Config config;
    /**
     * Written on the handler thread and from the dispatcher's task listener, and read by
     * synthesize on callers' threads, hence volatile.
     */
    private volatile State curState;
    /**
     * The handler thread that ran the last accepted init; MSG_RELEASE is honoured only when
     * handled on this same thread.
     */
    private Thread initThread;
    /**
     * Holds a release callback while tasks are still running, until onTaskFinished re-posts the
     * release with it and clears it.
     */
    private volatile CallBack waitCallBack = null;

    private Dispatcher dispatcher;

    public TtsEngineController(Context context) {
        this.mContext = context;
        this.curState = State.Created;
        logCurState();
    }

    private void logCurState() {
        SmartLog.d(TAG, "curState change cur:" + this.curState.name() + this.curState.ordinal() + Thread.currentThread());
    }

    /**
     * Passes only when model_path names a readable location holding a readable tts.model, so
     * "/data/tts" leads to a check of "/data/tts/tts.model"; a null or empty path fails before any
     * file access.
     */
    private boolean modelCheck(String model_path) {
        if (TextUtils.isEmpty(model_path)) {
            SmartLog.e(TAG, "model path is null");
            return false;
        }
        File model_path_folder = new File(model_path);
        if (!model_path_folder.exists()) {
            SmartLog.e(TAG, "model path not exist");
            return false;
        } else if (!model_path_folder.canRead()) {
            SmartLog.e(TAG, "can't access model path");
            return false;
        } else {
            File model_file = new File(model_path+"/tts.model");
            if (!model_file.exists()) {
                SmartLog.e(TAG, "model file not exist");
                return false;
            } else if (!model_file.canRead()) {
                SmartLog.e(TAG, "can't access model file");
                return false;
            }
        }
        SmartLog.d(TAG, "model path check");
        return true;
    }

    public Config getConfig() {
        return (this.config == null) ? DEFAULT_CONFIG : this.config;
    }

    /**
     * config must be non-null, since it is read at once. The dispatcher is replaced on the handler
     * thread only when the init is accepted. The handler thread is created only when none exists,
     * so it is reused until a release clears it.
     */
    public synchronized void init(CallBack callBack, Config config) {
        this.config = config;
        // Only the first init creates a dispatcher here, so cancel and cancelAll have one before
        // the init message is handled.
        if (this.dispatcher == null) {
            this.dispatcher = new Dispatcher(config.getMaxRoutes(), config.getKeepAliveTime());
        }
        if (this.handler == null) {
            this.handlerThread = new HandlerThread("TTS");
            this.handlerThread.start();
            this.handler = new InitHandler(this.handlerThread.getLooper());
        }
        // The init work and the callback both run later on the "TTS" thread, not on the caller's
        // thread.
        Message message = Message.obtain(this.handler);
        message.what = MSG_INIT;
        message.obj = callBack;
        this.handler.sendMessage(message);
    }

    public synchronized void release(CallBack callBack) {
        // No handler thread exists before the first init or after a completed release, so the
        // callback fails at once on the caller's thread.
        if (this.handler == null) {
            if (callBack != null)
                callBack.onFailure();
            return;
        }
        Message message = Message.obtain(this.handler);
        message.what = MSG_RELEASE;
        message.obj = callBack;
        this.handler.sendMessage(message);
    }

    public synchronized void synthesize(Request request) {
        // Relies on State declaration order: Releasing and any state declared after it reject the
        // request with the RELEASE code.
        if (this.curState.ordinal() >= State.Releasing.ordinal()) {
            if (request.getListener() != null)
                request.getListener().onError(ResultCode.RELEASE.getCode(), ResultCode.RELEASE.getMsg());
            return;
        }
        // States declared up to Initing, such as Created, get the INIT code instead of being
        // queued.
        if (this.curState.ordinal() <= State.Initing.ordinal()) {
            if (request.getListener() != null) {
                request.getListener().onError(ResultCode.INIT.getCode(), ResultCode.INIT.getMsg());
            }
        } else {
            this.dispatcher.enqueue(request);
        }
    }

    /**
     * Needs a prior init, since the dispatcher is only created there.
     */
    public void cancel(Request request) {
        this.dispatcher.cancel(request);
    }

    public void cancelAll() {
        this.dispatcher.cancelAll();
    }

    /**
     * Attached to the dispatcher only after a successful native init, so task callbacks start from
     * Idle.
     */
    Dispatcher.TaskListener taskListener = new Dispatcher.TaskListener() {
        public void onTaskFinished(Request request)
        {
            // A release that found running tasks is retried here: each finished task re-posts
            // MSG_RELEASE with the waiting callback until the running count reaches zero.
            if (TtsEngineController.this.curState == State.Releasing)
            {
                Message message = Message.obtain(TtsEngineController.this.handler);
                message.what = TtsEngineController.this.MSG_RELEASE;
                message.obj = TtsEngineController.this.waitCallBack;
                TtsEngineController.this.waitCallBack = null;
                TtsEngineController.this.handler.sendMessage(message);
            }
            else if (TtsEngineController.this.curState == State.Running)
            {
                // With two tasks running, the first finish keeps Running and only the second sets
                // Idle.
                if (TtsEngineController.this.dispatcher.getRunningTasks() == 0)
                {
                    TtsEngineController.this.curState = State.Idle;
                    TtsEngineController.this.logCurState();
                }
            }
            else
            {
                SmartLog.i(TtsEngineController.TAG, "state error");
            }
        }

        public void onTaskStart(Request request)
        {
            if ((TtsEngineController.this.curState == State.Idle) || (TtsEngineController.this.curState == State.Running))
            {
                TtsEngineController.this.curState = State.Running;
                TtsEngineController.this.logCurState();
            }
            else
            {
                SmartLog.i(TtsEngineController.TAG, "state error");
            }
        }
    };


    /**
     * Fluent settings for init; unset fields stay 0 or null, and a null model path makes init fail
     * in modelCheck.
     */
    public static class Config {
        private long keepAliveTime;
        private int maxRoutes;
        private String modelPath;

        public long getKeepAliveTime() {
            return this.keepAliveTime;
        }

        public int getMaxRoutes() {
            return this.maxRoutes;
        }

        public String getModelPath() {
            return this.modelPath;
        }

        public Config setKeepAliveTime(long keepAliveTime) {
            this.keepAliveTime = keepAliveTime;
            return this;
        }

        public Config setMaxRoutes(int maxRoutes) {
            this.maxRoutes = maxRoutes;
            return this;
        }

        public Config setModelPath(String modelPath) {
            this.modelPath = modelPath;
            return this;
        }
    }

    /**
     * Handles init and release messages one at a time on the single handler thread.
     */
    public class InitHandler extends Handler {
        public InitHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case MSG_INIT:
                    // Init is refused only while Running or Releasing; any other state, including
                    // Released, lets it run again.
                    if (TtsEngineController.this.curState != State.Releasing && TtsEngineController.this.curState != State.Running) {
                        String model_path = TtsEngineController.this.config.getModelPath();
                        SmartLog.i(TAG, "modelPath: " + model_path);
                        if (TtsEngineController.this.modelCheck(model_path)) {
                            // A fresh dispatcher built from the current config replaces the one
                            // made by the first init call.
                            TtsEngineController.this.dispatcher = new Dispatcher(TtsEngineController.this.config.getMaxRoutes(), TtsEngineController.this.config.getKeepAliveTime());
                            TtsEngineController.this.curState = State.Initing;
                            TtsEngineController.this.logCurState();
                            // Recorded so a later MSG_RELEASE can confirm it runs on the thread
                            // that initialized the library.
                            TtsEngineController.this.initThread = Thread.currentThread();
                            int init_ret = JniTts.init(model_path);

                            // A temporary instance has its engine created and reset, then is
                            // deleted at once; these results are ignored and only init_ret decides
                            // the outcome.
                            long instance = JniTts.createTtsInstance();
                            JniTts.createEngine(instance);
                            JniTts.resetEngine(instance);
                            JniTts.deleteTtsInstance(instance);

                            // 0 and 107 both count as success; any other value fails the callback
                            // and leaves the state at Initing, where synthesize answers with the
                            // INIT code.
                            if (init_ret == 0 || init_ret == 107) {
                                TtsEngineController.this.curState = State.Idle;
                                TtsEngineController.this.logCurState();
                                TtsEngineController.this.dispatcher.setTaskListener(TtsEngineController.this.taskListener);
                                if (message.obj instanceof CallBack) {
                                    ((CallBack) message.obj).onSuccess();
                                }
                            } else if (message.obj instanceof CallBack) {
                                ((CallBack) message.obj).onFailure();
                            }
                            return;
                        } else if (message.obj instanceof CallBack) {
                            ((CallBack) message.obj).onFailure();
                        }
                    } else {
                        SmartLog.i(TtsEngineController.TAG, "state cannot be initialized");
                        if (message.obj instanceof CallBack) {
                            ((CallBack) message.obj).onFailure();
                        }
                    }
                    break;
                case MSG_RELEASE:
                    // After a completed release the next handler thread is new, so releases fail
                    // there until an init is accepted on it and updates initThread.
                    if (Thread.currentThread() == TtsEngineController.this.initThread) {
                        TtsEngineController.this.curState = State.Releasing;
                        TtsEngineController.this.logCurState();
                        TtsEngineController.this.dispatcher.cancelAll();
                        // Tasks the dispatcher still counts as running after cancelAll delay the
                        // native release; with none, it happens now.
                        if (TtsEngineController.this.dispatcher.getRunningTasks() == 0) {
                            JniTts.release();
                            TtsEngineController.this.curState = State.Released;
                            TtsEngineController.this.logCurState();
                            if (message.obj instanceof CallBack) {
                                ((CallBack) message.obj).onSuccess();
                            }
                            // Cleared under the controller's lock, which init, release and
                            // synthesize also hold; the next init then starts a new handler
                            // thread.
                            synchronized (TtsEngineController.this) {
                                TtsEngineController.this.handlerThread.quitSafely();
                                TtsEngineController.this.handlerThread = null;
                                TtsEngineController.this.handler = null;
                            }
                        } else if (message.obj instanceof CallBack) {
                            // the callback is answered once the running tasks have finished
                            TtsEngineController.this.waitCallBack = (CallBack) message.obj;
                        }
                    } else if (message.obj instanceof CallBack) {
                        ((CallBack) message.obj).onFailure();
                    }
                    break;
            }

        }
    }


}
