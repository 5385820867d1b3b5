/*
 * Holder for a pattern response. data carries num_mode and std_mode strings, and status carries a
 * code and a trace with duration and trace_id. Every field is null or 0 until set.
 */
package com.xiaomi.ai.offline.data;

public class PatternInfo {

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
	 * A static nested class, so it can be created on its own. duration defaults to 0.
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
	 * code defaults to 0, and trace stays null until setTrace.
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


	/**
	 * Unlike Trace and Status, this is an inner class. Each Data needs an enclosing PatternInfo
	 * instance to be constructed, for example outer.new Data().
	 */
	public class Data {

		private String num_mode;
		private String std_mode;

		public String getNum_mode() {
			return num_mode;
		}

		public String getStd_mode() {
			return std_mode;
		}

		public void setNum_mode(String num_mode) {
			this.num_mode = num_mode;
		}

		public void setStd_mode(String std_mode) {
			this.std_mode = std_mode;
		}
	}

}
