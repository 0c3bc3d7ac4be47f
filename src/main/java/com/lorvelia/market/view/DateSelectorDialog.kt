/*
 * Lets the user pick a calendar date on three wheels and passes it to onSelectCallback as epoch
 * milliseconds. computeDate holds the year and month the wheels show: show(date) sets it,
 * re-centres the year range and positions the wheels, the year and month listeners update it and
 * rebuild the day wheel for that month's length, and confirm writes the chosen day before reading
 * the time. Calling show(date) rather than show() keeps the wheels in line with computeDate.
 */
package com.lorvelia.market.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import com.obtenor.tmui.common.pickerview.adapter.NumericWheelAdapter
import com.obtenor.tmui.common.pickerview.wheelview.view.TMUISmoothWheelView
import com.lorvelia.market.R

import java.util.Calendar

/**
 *
 * @Package:        com.lorvelia.market.view
 * @ClassName:      DateSelectorDialog
 * @Description:    日期选择器
 */
class DateSelectorDialog(context: Context, val onSelectCallback: (Long)->Unit)
    : Dialog(context, R.style.TranslucentDialog) {

    private val computeDate = Calendar.getInstance()

    /**
     * First year on the year wheel; show(date) sets it ten years before the date, so for 2014 the
     * wheel spans 2004 to 2024 and wheel index i means year + i.
     */
    private var year: Int = 2000
    private var yearWheel: TMUISmoothWheelView? = null
    private var monthWheel: TMUISmoothWheelView? = null
    private var dayWheel: TMUISmoothWheelView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dlg_date_time)
        setCanceledOnTouchOutside(true)
        window!!.setGravity(Gravity.BOTTOM)
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        yearWheel = findViewById(R.id.wheel_year)
        monthWheel = findViewById(R.id.wheel_month)
        dayWheel = findViewById(R.id.wheel_day)
        yearWheel?.setCyclic(false)
        monthWheel?.setCyclic(false)
        dayWheel?.setCyclic(false)

        // 设置年
        yearWheel?.setAdapter(NumericWheelAdapter(year, year + 20))

        // 设置月
        monthWheel?.setAdapter(NumericWheelAdapter(1, 12))


        // 设置日
        dayWheel?.setAdapter(dayAdapter)

        yearWheel?.setOnItemSelectedListener {
            val day = dayWheel?.currentItem
            // With year 2004, selecting index 3 stores 2007 before the day wheel is rebuilt for
            // that year.
            computeDate.set(Calendar.YEAR, year + it)
            dayWheel?.setAdapter(dayAdapter)
            dayWheel?.setCurrentItem(day?: 0)
        }

        monthWheel?.setOnItemSelectedListener {
            val day = dayWheel?.currentItem
            computeDate.set(Calendar.MONTH, it)
            dayWheel?.setAdapter(dayAdapter)
            dayWheel?.setCurrentItem(day?:0)
        }

        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            // Day wheel indices are zero-based, so index 0 is day 1.
            val day = (dayWheel?.currentItem ?: 0) + 1
            computeDate.set(Calendar.DAY_OF_MONTH, day)
            onSelectCallback.invoke(computeDate.timeInMillis)
        }
    }

    private val dayAdapter: NumericWheelAdapter
        get() {
            // Setting day 1 and then rolling back one day wraps within the same month to its last
            // day, e.g. February 2024 gives 29. This overwrites computeDate's day, which confirm
            // sets again before use.
            computeDate.set(Calendar.DAY_OF_MONTH, 1)
            computeDate.roll(Calendar.DAY_OF_MONTH, -1)
            val numDays = computeDate[Calendar.DAY_OF_MONTH]
            return NumericWheelAdapter(1, numDays)
        }

    fun show(date: Long?) {
        computeDate.timeInMillis = date?: System.currentTimeMillis()
        val day = computeDate[Calendar.DAY_OF_MONTH]
        year = computeDate.get(Calendar.YEAR) - 10
        show()
        // A dialog shown again keeps its wheels, so their ranges follow the new date.
        yearWheel?.setAdapter(NumericWheelAdapter(year, year + 20))
        dayWheel?.setAdapter(dayAdapter)
        yearWheel?.currentItem = computeDate.get(Calendar.YEAR) - year
        monthWheel?.currentItem = computeDate.get(Calendar.MONTH)
        dayWheel?.currentItem = day - 1
    }

}
