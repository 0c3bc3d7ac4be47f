package com.lorvelia.market.model

/**
 * The recording bound to a plan: its storage path and length in seconds.
 */
class RecordingPathMap {
    var path: String? = null
    var secondTime: Int? = null
}
