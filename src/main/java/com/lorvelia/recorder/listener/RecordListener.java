/*
 * Callback contract for one recording session: its start, elapsed seconds, normal stop, and
 * failure.
 */
package com.lorvelia.recorder.listener;

public interface RecordListener {

    /**
     * 录音开始
     */
    void onStart();
    /**
     * 录音时间
     */
    void recoding(int second);
    /**
     * 录音结束
     */
    void onStop();
    /**
     * 录音异常
     */
    void onError();

}
