/*
 * Pairs a required integer code with its required message text.
 */
package com.lorvelia.market.model

data class FeedbackModel(
    val code: Int,
    val msg: String
)
