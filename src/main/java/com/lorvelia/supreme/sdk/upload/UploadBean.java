package com.lorvelia.supreme.sdk.upload;

import com.lorvelia.supreme.sdk.net.Error;

import java.io.File;

/**
 * Per-file record of an upload: the file, its progress (0..100), its stored URL and object path, or its error.
 */
public class UploadBean {
    private final File file;
    int progress;
    String url;
    String noHostUrl;
    Error error;

    UploadBean(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public int getProgress() {
        return progress;
    }

    public String getUrl() {
        return url;
    }

    public String getNoHostUrl() {
        return noHostUrl;
    }

    public Error getError() {
        return error;
    }
}
