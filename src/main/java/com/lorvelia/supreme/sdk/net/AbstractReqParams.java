package com.lorvelia.supreme.sdk.net;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Describes one request for {@link TSDKHttpEngine}: where it goes, how its body is packed and how its
 * reply is unpacked.
 */
public abstract class AbstractReqParams {
    /** Scheme and host, e.g. "https://host/base/"; the path is appended to it. */
    public abstract String getHost();

    public abstract String getPath();

    public abstract Map<String, String> getHeaders();

    /** Fields sent next to the packed params (form fields, JSON top-level keys or query). */
    public abstract Map<String, String> getPublicParams();

    public abstract Map<String, Object> getReqParams();

    public abstract Map<String, File> getFileParams();

    /** Wraps the request params into the body map. */
    public abstract Map<String, Object> packParams(Map<String, Object> params);

    public abstract PostMediaType getPostMediaType();

    public abstract ReqType getReqType();

    /** The type the reply data is turned into; String (or null) keeps the raw text. */
    public abstract Type getBackType();

    /** The status code of a reply. */
    public abstract Integer depackCode(String result);

    /** The data of a single-object reply. */
    public abstract String depackParams(String params);

    /** The rows of a list reply. */
    public abstract String depackArrayParams(String params);

    /** The row total of a list reply. */
    public abstract int depackArrayTotalParams(String params);

    /** The message of a failed reply. */
    public abstract String depackErrorMsg(String result);
}
