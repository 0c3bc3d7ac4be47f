package com.lorvelia.supreme.sdk.net;

/**
 * Body encoding of a POST: FORM = x-www-form-urlencoded, JSON = application/json,
 * IMAGE and FILE = multipart/form-data.
 */
public enum PostMediaType {
    FORM, JSON, IMAGE, FILE
}
