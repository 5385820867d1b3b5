/*
 * Mutable holder for one response: a JSON answer, a list of instructions, a dialog state, a
 * priority, a status and JSON tracking info. Each field is set and read through plain accessors
 * with no checks or copying, so any field may be null until it is set.
 */
package com.xiaomi.ai.edge.common.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.intent.dialog;

import java.util.List;

public class EdgeResponse {

  private JsonNode answer;
  private List<Instruction<?>> instructionList;
  private dialog.DialogState dialogState;
  private Priority priority;
  private Status status;
  private JsonNode trackInfo;

  /**
   * Prints only the instruction list, status, dialog state and track info, in that order; answer
   * and priority never appear in this text, so logs built from it won't show them.
   */
  @Override
  public String toString() {
    return new StringBuilder("EdgeResponse{")
        .append("instructionList=").append(instructionList)
        .append(", status=").append(status)
        .append(", dialogState=").append(dialogState)
        .append(", trackInfo=").append(trackInfo)
        .append('}').toString();
  }

  public JsonNode getAnswer() {
    return answer;
  }

  public dialog.DialogState getDialogState() {
    return dialogState;
  }

  public List<Instruction<?>> getInstructionList() {
    return instructionList;
  }

  public Priority getPriority() {
    return priority;
  }

  public Status getStatus() {
    return status;
  }

  public JsonNode getTrackInfo() {
    return trackInfo;
  }

  public void setAnswer(JsonNode answer) {
    this.answer = answer;
  }

  public void setDialogState(dialog.DialogState dialogState) {
    this.dialogState = dialogState;
  }

  public void setInstructionList(List<Instruction<?>> instructionList) {
    this.instructionList = instructionList;
  }

  public void setPriority(Priority priority) {
    this.priority = priority;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  public void setTrackInfo(JsonNode trackInfo) {
    this.trackInfo = trackInfo;
  }

  /**
   * Declared order gives the ordinals High=0, Normal=1 and Low=2, so ordinal() and compareTo rank
   * High first.
   */
  public enum Priority {
    High, Normal, Low
  }
}
