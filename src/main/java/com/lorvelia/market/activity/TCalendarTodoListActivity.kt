package com.lorvelia.market.activity

/**
 * Kept distinct so the receiver can tell the two cases apart.
 */
const val START_FROM_TODO_LIST = 1
const val UPDATE_RECORD = 2
