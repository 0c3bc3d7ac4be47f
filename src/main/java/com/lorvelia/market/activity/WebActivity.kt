package com.lorvelia.market.activity

/**
 * Top-level, so any file in this package can log with it.
 */
const val LOG_TAG = "WebActivityLOG"
