/*
 * Stand-in for ZlwAudioRecorder's RecordHelper (not served by Maven Central): only its state enum is
 * used; RecordManager does the recording.
 */
package com.zlw.main.recorderlib.recorder;

public class RecordHelper {

    public enum RecordState {
        IDLE, RECORDING, PAUSE, STOP
    }
}
