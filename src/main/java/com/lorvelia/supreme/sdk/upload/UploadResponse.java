package com.lorvelia.supreme.sdk.upload;

/**
 * Outcome of one upload call: how many files were given and how many were stored.
 */
public class UploadResponse {
    private final int count;
    private final int successCount;

    UploadResponse(int count, int successCount) {
        this.count = count;
        this.successCount = successCount;
    }

    public int getCount() {
        return count;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public boolean isAllSuccess() {
        return count > 0 && successCount == count;
    }
}
