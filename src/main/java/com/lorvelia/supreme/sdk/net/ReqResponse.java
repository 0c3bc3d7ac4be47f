package com.lorvelia.supreme.sdk.net;

/**
 * The reply of a synchronous request ({@code TSDKHttpEngine.with().execute(params)}): success flag,
 * status code, the server's message on failure and the parsed data on success.
 */
public class ReqResponse {
    private final boolean success;
    private final int code;
    private final String msg;
    private final Object body;

    public ReqResponse(boolean success, int code, String msg, Object body) {
        this.success = success;
        this.code = code;
        this.msg = msg;
        this.body = body;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getBody() {
        return body;
    }
}
