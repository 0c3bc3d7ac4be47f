package com.lorvelia.market.common

/**
 * Top-level const, visible to every file in this package.
 */
const val TAG = "RequestDataTask"
