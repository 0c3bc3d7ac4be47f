package com.lorvelia.market.adapter

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Clock time of the sign-in, sign-out and expiry on the calendar cards, e.g. "09:05".
 */
class CalendarDateFormat : SimpleDateFormat("HH:mm", Locale.getDefault())
