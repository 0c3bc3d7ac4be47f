package com.lorvelia.supreme.sdk.net;

/**
 * HTTP method of a request.
 */
public enum ReqType {
    GET, POST
}
