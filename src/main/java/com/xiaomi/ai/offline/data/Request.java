/*
 * Input unit that is either an Event or a raw byte array. The constructor used sets type, and the
 * other payload field stays null.
 */
package com.xiaomi.ai.offline.data;

import com.xiaomi.ai.api.common.Event;

public class Request {

	public enum Type {
		EVENT, DATA
	}

	/**
	 * The fields are public and mutable, so type can drift out of step with which payload is set.
	 * toString then falls back to its error text.
	 */
	public Type type;
	public Event<?> event;
	public byte[] data;

	public Request(byte[] data) {
		this.type = Type.DATA;
		this.data = data;
	}

	public Request(Event<?> event) {
		this.type = Type.EVENT;
		this.event = event;
	}


	@Override
	public String toString() {
		// DATA reports the byte count and EVENT reports the event's full name and ID. A missing
		// payload for the stated type prints "error request".
		if (type == Type.DATA && data != null) {
			return "data size: " + data.length;
		} else if (type == Type.EVENT && event != null) {
			return event.getFullName() + ", " + event.getId();
		} else {
			return "error request";
		}
	}
}
