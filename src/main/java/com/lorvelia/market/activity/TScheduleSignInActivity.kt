package com.lorvelia.market.activity

/**
 * Extra keys; sender and receiver must use the same strings.
 */
const val SIGN_LOCATION_NEW_ADDRESS = "signLocationNewAddress"
const val SIGN_LOCATION_OLD_ADDRESS = "signLocationOldAddress"
const val SIGN_LOCATION_PLAN_ID = "signLocationPlanId"
const val SIGN_LOCATION_LAT = "signLocationLat"
const val SIGN_LOCATION_LNG = "signLocationLng"
