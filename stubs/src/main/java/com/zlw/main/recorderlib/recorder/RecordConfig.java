/*
 * Stand-in for ZlwAudioRecorder's RecordConfig (not served by Maven Central): output format and folder.
 */
package com.zlw.main.recorderlib.recorder;

public class RecordConfig {

    private RecordFormat format = RecordFormat.MP3;
    private String recordDir = "";

    public RecordFormat getFormat() {
        return format;
    }

    public void setFormat(RecordFormat format) {
        this.format = format;
    }

    public String getRecordDir() {
        return recordDir;
    }

    /** The folder, ending with a separator; file names are appended to it. */
    public void setRecordDir(String recordDir) {
        this.recordDir = recordDir;
    }

    public enum RecordFormat {
        MP3(".mp3");

        private final String extension;

        RecordFormat(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return extension;
        }
    }
}
