// Stand-in for the maker's SDK error value com.xiaomi.ai.error.AivsError: a code and a message.
package com.xiaomi.ai.error;

public class AivsError {
    private final int mErrorCode;
    private final String mErrorMessage;

    public AivsError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Override
    public String toString() {
        return "AivsError{" + mErrorCode + ", " + mErrorMessage + "}";
    }
}
