/*
 * Holds the text to synthesize and the result listener, along with the cancel flag and result code
 * that Dispatcher and AsyncTask set. The accessors for the flag and the code are protected, so
 * only this package and subclasses can reach them.
 */
package com.xiaomi.ai.local.tts;

/**
 * 封装的用户请求
 */

public class Request {
    private String text;
    private ResultListener listener;
    private ResultCode resultCode;

    private boolean isCanceled = false;

    public Request(String text, ResultListener listener) {
        this.text = text;
        this.listener = listener;
    }

    /**
     * Leaves text and listener null; AsyncTask calls getText().length(), so text must be set
     * before the task runs.
     */
    public Request() {

    }

    public ResultListener getListener() {
        return listener;
    }

    protected ResultCode getResultCode() {
        return resultCode;
    }

    public String getText() {
        return text;
    }

    protected boolean isCanceled() {
        return isCanceled;
    }

    protected void setCanceled(boolean canceled) {
        isCanceled = canceled;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    protected void setResultCode(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Includes the listener and result code, so Dispatcher's log lines show a request's state.
     */
    @Override
    public String toString() {
        return "Request{" +
                "text='" + text + '\'' +
                ", listener=" + listener +
                ", resultCode=" + resultCode +
                ", isCanceled=" + isCanceled +
                '}';
    }
}
