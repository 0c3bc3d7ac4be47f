package com.lorvelia.supreme.sdk.net;

/**
 * Parameters of a multipart upload: the text fields come from packParams, the files from getFileParams.
 */
public abstract class AbstractFileParams extends AbstractReqParams {
}
