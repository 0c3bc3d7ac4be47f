package com.lorvelia.supreme.sdk.net;

/**
 * A failed request: the server's status code and message, or a network failure (code -1).
 * Timeouts carry "timeout" in the message.
 */
public class Error {
    private final int code;
    private final String errorMsg;

    public Error(String errorMsg) {
        this(-1, errorMsg);
    }

    public Error(int code, String errorMsg) {
        this.code = code;
        this.errorMsg = errorMsg;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "Error{code=" + code + ", errorMsg='" + errorMsg + "'}";
    }
}
