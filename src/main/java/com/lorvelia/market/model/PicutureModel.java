package com.lorvelia.market.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A picture of a form or sign-in: its local file, its uploaded path and, when asked for, its Base64 text.
 */
public class PicutureModel implements Serializable {
    private String localPath;
    private String remotePath;
    private String base64;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    /** The path to show: the local file if there is one, else the remote path, else null. */
    public String getImgPath() {
        if (!TextUtils.isEmpty(localPath)) return localPath;
        if (!TextUtils.isEmpty(remotePath)) return remotePath;
        return null;
    }
}
