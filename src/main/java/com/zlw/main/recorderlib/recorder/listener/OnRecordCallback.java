/*
 * Declares the callbacks for recording start, progress, error, pause, stop and finish, and each
 * callback receives a folder path.
 */
package com.zlw.main.recorderlib.recorder.listener;

/**
 * 描述： 录音回调
 */
public interface OnRecordCallback {

    void onStart(String folderPath, String startTime);

    void onRecoding(String folderPath, int sample, String timeText, int duration);

    void onError(String folderPath, String errorMsg, int errorCode);

    void onPause(String folderPath);

    void onStop(String folderPath);

    void onFinish(String folderPath, String message);
}
