/*
 * Wraps a list of code-message pairs; both zoom bounds start at 0 and can be set only inside this
 * class.
 */
package com.lorvelia.market.model

data class FeedbackNewModel(
    val customerAddress: List<FeedbackModel>
) {
    var zoomStart: Int = 0
        private set

    var zoomEnd: Int = 0
        private set
}
