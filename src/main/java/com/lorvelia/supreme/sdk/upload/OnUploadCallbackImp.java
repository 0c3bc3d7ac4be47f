package com.lorvelia.supreme.sdk.upload;

import com.lorvelia.supreme.sdk.net.Error;

import java.io.File;
import java.util.List;

/**
 * Upload callbacks, all delivered on the main thread; override the ones needed.
 * Per file: onUploadFileProgress, and onUploadFailure when that file fails. Then once:
 * onUploadResponse (urls: full URLs of the stored files; noHostUrl: object paths, one per
 * original file, "" for a failed one) and onUploadEnd. onUploadError replaces
 * onUploadResponse when there is nothing to upload.
 */
public class OnUploadCallbackImp {

    public void onUploadResponse(UploadResponse response, List<File> originalData, List<String> urls, List<String> noHostUrl) {
    }

    public void onUploadFileProgress(UploadBean uploadBean, int progress) {
    }

    public void onUploadFailure(int count, int index, File file, UploadBean uploadBean) {
    }

    public void onUploadError(Error error) {
    }

    public void onUploadEnd() {
    }
}
