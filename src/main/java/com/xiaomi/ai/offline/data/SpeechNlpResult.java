/*
 * Holder for one NLP pass: a priority that defaults to Normal, a list of instructions, an error
 * message and the dialog ID. The instructions and error message stay null until set.
 */
package com.xiaomi.ai.offline.data;

import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.edge.common.model.EdgeResponse;

import java.util.List;

public class SpeechNlpResult {

	private EdgeResponse.Priority priority = EdgeResponse.Priority.Normal;

	private List<Instruction<?>> instructions;

	private String errMsg;

	/**
	 * Package-private, so classes in this package can write it directly without going through
	 * setDialogId.
	 */
	String dialogId;

	public String getDialogId() {
		return dialogId;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public List<Instruction<?>> getInstructions() {
		return instructions;
	}

	public EdgeResponse.Priority getPriority() {
		return priority;
	}

	public void setDialogId(String dialogId) {
		this.dialogId = dialogId;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	/**
	 * Stores the caller's list reference without copying, so the caller can still change the list
	 * afterwards.
	 */
	public void setInstructions(List<Instruction<?>> instructions) {
		this.instructions = instructions;
	}

	public void setPriority(EdgeResponse.Priority priority) {
		this.priority = priority;
	}
}
