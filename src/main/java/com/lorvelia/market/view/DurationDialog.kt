/*
 * Offers a wheel of fixed timeout values (200, 500, 1000, 2000) and reports the chosen value
 * through onSelectCallback when confirm is pressed; cancel or touching outside only closes it. The
 * wheel's selection listener keeps curIndex, which confirm reads.
 */
package com.lorvelia.market.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import com.obtenor.tmui.common.pickerview.adapter.ArrayWheelAdapter
import com.obtenor.tmui.common.pickerview.wheelview.view.TMUISmoothWheelView
import com.lorvelia.market.R

/**
 *
 * @Package:        com.lorvelia.market.view
 * @ClassName:      DurationDialog
 * @Description:    超时设置
 */
class DurationDialog(context: Context, private val onSelectCallback: (Int)->Unit)
    : Dialog(context, R.style.TranslucentDialog) {

    private val datas: MutableList<Int> = mutableListOf(200, 500, 1000, 2000)
    /**
     * Without a selection event, confirm returns the duration show() put on the wheel, else
     * datas[0], 200.
     */
    private var curIndex: Int = 0
    private var wheelview: TMUISmoothWheelView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dlg_duration)
        setCanceledOnTouchOutside(true)
        window!!.setGravity(Gravity.BOTTOM)
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        wheelview = findViewById(R.id.wheel_duration)
        wheelview?.setAdapter(ArrayWheelAdapter(datas))
        wheelview?.setCyclic(false)

        wheelview?.setOnItemSelectedListener {
            curIndex = it
        }

        findViewById<View>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            onSelectCallback.invoke(datas[curIndex])
        }

        findViewById<View>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
    }

    fun show(duration: Int) {
        // show() runs first so onCreate has created wheelview before it is positioned; on the
        // first show it would still be null.
        show()
        // A duration not in datas leaves the wheel and curIndex as they were, so confirm returns
        // the earlier choice.
        val index = datas.indexOf(duration)
        if (index >= 0) {
            wheelview?.currentItem = index
            curIndex = index
        }
    }

}
