/*
 * Holder for a hot-word response. data carries three strings (black_list, grammar, hot_word), and
 * status carries a code plus a trace with duration and trace_id. Every field is null or 0 until
 * its setter is called. Nothing here validates or parses values.
 */
package com.xiaomi.ai.offline.data;

public class HotWordInfo {

    /**
     * Null until setData is called, so callers must check before reading nested fields.
     */
    private Data data;
    private Status status;

    public Data getData() {
        return data;
    }

    public Status getStatus() {
        return status;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * A static nested class, so it can be created without a HotWordInfo instance. The accessor
     * names keep the fields' underscores, as in getBlack_list.
     */
    public static class Data {
        private String black_list;
        private String grammar;
        private String hot_word;

        public String getBlack_list() {
            return black_list;
        }

        public String getGrammar() {
            return grammar;
        }

        public String getHot_word() {
            return hot_word;
        }

        public void setBlack_list(String black_list) {
            this.black_list = black_list;
        }

        public void setGrammar(String grammar) {
            this.grammar = grammar;
        }

        public void setHot_word(String hot_word) {
            this.hot_word = hot_word;
        }
    }

    /**
     * Timing and identifier details nested inside Status. duration is an int that defaults to 0.
     */
    public static class Trace {
        private int duration;
        private String trace_id;

        public int getDuration() {
            return duration;
        }

        public String getTrace_id() {
            return trace_id;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setTrace_id(String trace_id) {
            this.trace_id = trace_id;
        }
    }

    /**
     * code defaults to 0 when never set, and trace stays null until setTrace.
     */
    public static class Status {
        private int code;
        private Trace trace;

        public int getCode() {
            return code;
        }

        public Trace getTrace() {
            return trace;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setTrace(Trace trace) {
            this.trace = trace;
        }
    }
}
