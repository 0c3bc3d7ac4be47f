package com.lorvelia.supreme.sdk.upload;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entry point of the cloud-upload SDK. {@link #getUploadFactory()} uploads public files with the default
 * configuration; {@link #builder()} makes an uploader with its own access type, app, business id, secret
 * key and URL parameters.
 */
public class TSDKUploadManage {
    /** The storage host: signatures, uploads and stored files. */
    public static final String HOST = "https://upload.example";

    private static final TSDKUploadManage INSTANCE = new TSDKUploadManage();

    private final TSDKUploader uploadFactory = new Builder().build();
    private volatile TSDKUploader keepConfigUpload;

    public static TSDKUploadManage getInstance() {
        return INSTANCE;
    }

    public TSDKUploader getUploadFactory() {
        return uploadFactory;
    }

    public Builder builder() {
        return new Builder();
    }

    /** The uploader last kept with keepConfigUpload(), or the default one. */
    public TSDKUploader getKeepConfigUpload() {
        TSDKUploader kept = keepConfigUpload;
        return kept != null ? kept : uploadFactory;
    }

    void keep(TSDKUploader uploader) {
        keepConfigUpload = uploader;
    }

    public static class Builder {
        String accessType = "public";
        String appName = "";
        String bizId = "pic";
        String sk = "";
        final Map<String, Object> urlParams = new LinkedHashMap<>();

        public Builder setAccessType(String accessType) {
            this.accessType = accessType;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setBizId(String bizId) {
            this.bizId = bizId;
            return this;
        }

        public Builder setSk(String sk) {
            this.sk = sk;
            return this;
        }

        /** Adds a query parameter to every request of the uploader; null values are left out. */
        public Builder setUrlParamsKey(String key, Object value) {
            if (value != null) urlParams.put(key, value);
            return this;
        }

        public TSDKUploader build() {
            return new TSDKUploader(this);
        }
    }
}
