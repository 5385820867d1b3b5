package com.xiaomi.ai.domain.alarm.base;

/**
 * The question put back to the user when an operation cannot finish in one round.
 */
public enum QuestionType {
    DEFAULT,
    YES_OR_NO,
    WHICH_ONE,
    ALL_OR_NOT,
    ALL_OPERATE_INSTRUCT,
    ONCE_OR_ALWAYS
}
