package com.lorvelia.market.util

import java.math.BigDecimal
import java.math.RoundingMode

class DateFormat {
    companion object{
        @JvmStatic
        fun formatToMax4Decimals(value: Double): String {
            // Truncates toward zero at 4 places from the decimal string form, e.g. 1.23456 gives
            // "1.2345" and 2.50 gives "2.5".
            val bd = BigDecimal(value.toString()).setScale(4, RoundingMode.DOWN)
            return bd.stripTrailingZeros().toPlainString()
        }
    }
}
