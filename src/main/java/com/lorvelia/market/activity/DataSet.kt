package com.lorvelia.market.activity

import com.lorvelia.market.model.RecordingPopupConfigModel

/**
 * Values shared between screens for the running process.
 */
object DataSet {
    /** Recording length (seconds) last reported by the web page. */
    var recordDuration: Int = 0

    /** The check-in reminder popup config, when loaded. */
    var recordingPopupConfigModel: RecordingPopupConfigModel? = null
}
