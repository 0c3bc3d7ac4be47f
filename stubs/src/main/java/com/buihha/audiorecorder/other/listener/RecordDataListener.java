/*
 * Stand-in for the buihha audiorecorder's RecordDataListener (not served by Maven Central).
 */
package com.buihha.audiorecorder.other.listener;

public interface RecordDataListener {
    void onData(byte[] data);
}
