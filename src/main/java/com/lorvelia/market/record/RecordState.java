/*
 * Lists recording states: default, started, stopped, upload stages and lost-stop.
 */
package com.lorvelia.market.record;

public enum RecordState {
    DEF,
    START,
    STOP,
    UPLOAD_SUCCESS,
    UPLOAD_UP,
    UPLOAD_ING,
    LOSS_STOP,;
}
