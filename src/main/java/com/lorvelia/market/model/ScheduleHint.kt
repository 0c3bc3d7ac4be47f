package com.lorvelia.market.model

/**
 * @description：日程提醒
 */
data class ScheduleHint(val planType: Int, val text: String, val url: String)
