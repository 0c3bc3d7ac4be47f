/*
 * Stand-in for the buihha audiorecorder's Logger (not served by Maven Central): the debug switch.
 */
package com.buihha.audiorecorder.other.utils;

public class Logger {
    public static boolean IsDebug = true;
}
