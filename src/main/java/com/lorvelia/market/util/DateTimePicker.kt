/*
 * Shows a picker where the user chooses month, day, hour and minute. It reports the choice to one
 * listener as display text plus a seconds timestamp. Each call to show() builds a new picker. On
 * confirm, the chosen Date is formatted, parsed back to seconds and passed on. If no listener was
 * set before confirm, the choice is dropped.
 */
package com.lorvelia.market.util

import android.content.Context
import com.bigkoo.pickerview.builder.TimePickerBuilder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateTimePicker(private val context: Context) {
    /**
     * Only one listener is held; setting another replaces it.
     */
    private var onDateTimeSelected: ((String, Long) -> Unit)? = null

    fun setOnDateTimeSelected(listener: (String, Long) -> Unit) {
        onDateTimeSelected = listener
    }

    /**
     * Strict parsing rejects impossible values. Single-digit fields from formatDate still parse,
     * because numeric width is not enforced when fields are split by separators.
     */
    private fun String.toTimestamp(format: String = "yyyy-MM-dd HH:mm"): Long? {
        val sdf = SimpleDateFormat(format, Locale.getDefault())
        sdf.isLenient = false // 严格解析（确保日期合法）
        return try {
            // Whole milliseconds are divided down to seconds. Seconds are always zero because the
            // pattern has none, e.g. 1,700,000,040,000 ms becomes 1,700,000,040.
            val parsedDate = sdf.parse(this)
            (parsedDate?.time ?: 0L) / 1000 // 返回秒级时间戳
        } catch (e: Exception) {
            e.printStackTrace()
            null // 解析失败返回 null
        }
    }

    fun formatDate(date: Date): String {
        return SimpleDateFormat("yyyy-M-d H:m", Locale.getDefault()).format(date)
    }

    fun show() {
        TimePickerBuilder(context) { date, _ ->
            val selectedDate = formatDate(date)
            val selectedTime = selectedDate.toTimestamp()
            // A failed parse still reaches the listener, with timestamp 0 and the formatted text.
            onDateTimeSelected?.invoke(selectedDate, selectedTime ?: 0)
        }
            .setType(booleanArrayOf(false, true, true, true, true, false)) // 月、日、时、分开关
            .setLabel("年", "月", "日", "时", "分", "秒") // 各部分后缀文字
            .build()
            .show()
    }
}
