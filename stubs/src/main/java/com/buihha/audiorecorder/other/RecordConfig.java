/*
 * Stand-in for the buihha audiorecorder's RecordConfig (not served by Maven Central).
 */
package com.buihha.audiorecorder.other;

public class RecordConfig {

    private int sampleRate = 16000;

    public static RecordConfig getDefaultConfig() {
        return new RecordConfig();
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }
}
