/*
 * Runs one TTS synthesis request on a pool thread. It uses that thread's native engine handle from
 * Dispatcher.sTtsHandle, streams audio chunks to the request's listener, and stores a ResultCode
 * on the request. Dispatcher sets the handle before the thread runs tasks and reads the stored
 * code once the task finishes.
 */
package com.xiaomi.ai.local.tts;

import com.xiaomi.ai.local.JniTts;

class AsyncTask implements Runnable {
    private static final String TAG = AsyncTask.class.getSimpleName();
    protected Request request;
    protected boolean isExecuted = false;

    public AsyncTask(Request request) {
        this.request = request;
    }

    public void process(ResultCode resultCode) {
        request.setResultCode(resultCode);
    }

    @Override
    public void run() {
        // A canceled request or a second run stores CANCEL and returns without touching the
        // engine.
        if (request.isCanceled() || isExecuted) {
            process(ResultCode.CANCEL);
            return;
        }
        // NON remains when synthesis succeeded but the last chunk was not marked as the end and
        // the request was not canceled.
        ResultCode resultCode = ResultCode.NON;
        SmartLog.d(TAG, Thread.currentThread().getName());
        try {
            ThreadLocal<Long> sTtsHandle = Dispatcher.sTtsHandle;
            SmartLog.d(TAG,"createEngine = " + sTtsHandle.get());
            JniTts.createEngine(sTtsHandle.get());

            // A one-element array lets the anonymous callback record the last isEnd flag, which
            // the code after synthesis reads.
            final boolean[] isEndLast = {false};
            final long startTime = System.currentTimeMillis();
            SmartLog.d(TAG,"synthesis = ");
            boolean isSuccess = synthesis(request.getText(), new JniTts.SynthesisCallback() {
                @Override
                public int onData(byte[] audioData, boolean isEnd) {
                    SmartLog.d(TAG,"isEnd = " + String.valueOf(isEnd) + " #" + Dispatcher.sTtsHandle.get());
                    // After cancellation the listener gets no more audio, and the callback returns
                    // 1 instead of 0.
                    if (!request.isCanceled()) {
                        if (request.getListener() != null) {
                            request.getListener().onData(audioData, isEnd);
                        }
                        isEndLast[0] = isEnd;
                    } else {
                        return 1;
                    }

                    return 0;
                }
            });
            final long endTime = System.currentTimeMillis();
            SmartLog.d(TAG, "text :" + request.getText().length() + " synthesize time:" + (endTime - startTime));
            isExecuted = true;
            // Example: success with a final isEnd of true gives OK; success ending with false on a
            // canceled request gives CANCEL; a false return gives FAILURE.
            if (isSuccess) {
                if (isEndLast[0]) {
                    resultCode = ResultCode.OK;
                } else {
                    if (request.isCanceled()) {
                        resultCode = ResultCode.CANCEL;
                    }
                }
            } else {
                resultCode = ResultCode.FAILURE;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            resultCode = ResultCode.EXCEPTION;
        } finally {
            // The finally block stores the code and calls resetEngine on every path past the early
            // return, including after an exception.
            process(resultCode);
            JniTts.resetEngine(Dispatcher.sTtsHandle.get());
            SmartLog.d(TAG,"resetEngine = ");
        }
    }

    /**
     * Overridable hook whose default passes the current thread's handle to native synthesis.
     */
    protected boolean synthesis(String text, JniTts.SynthesisCallback synthesisCallback) {
        return JniTts.synthesis(Dispatcher.sTtsHandle.get(), text, synthesisCallback);
    }
}
