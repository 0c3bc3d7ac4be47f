/*
 * Stand-in for ZlwAudioRecorder's Mp3Utils (not served by Maven Central). The stand-in recorder writes
 * WAV data under the ".mp3" name (see RecordManager), so the length is read from that file's header.
 */
package com.zlw.main.recorderlib.recorder.mp3;

import java.io.File;

import stubs.audio.WavRecorder;

public class Mp3Utils {

    /** Recorded length of the file in seconds; 0 when it is missing. */
    public static double getDuration(String path) {
        return path == null ? 0 : WavRecorder.durationSeconds(new File(path));
    }
}
