/*
 * Shows a bottom-anchored, full-width dialog with a non-cyclic wheel of two entries and passes the
 * wheel index, 0 or 1, to the constructor's callback when confirm is tapped; show(index) is the
 * entry point that places the wheel before the user touches it.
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
import kotlin.math.max

class SelectDialog(context: Context, private val onSelectCallback: (Int) -> Unit) :
    Dialog(context, R.style.TranslucentDialog) {

    private var wheelview: TMUISmoothWheelView? = null
    /**
     * Keeps the index show() put on the wheel or the last one the wheel reported.
     */
    private var curIndex = 0
    private val datas = mutableListOf<String>().apply {
        add("否")
        add("是")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dlg_duration)
        setCanceledOnTouchOutside(true)
        window!!.setGravity(Gravity.BOTTOM)
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        wheelview = findViewById(R.id.wheel_duration)
        wheelview?.adapter = ArrayWheelAdapter<String>(datas)
        wheelview?.setCyclic(false)
        wheelview?.setOnItemSelectedListener {
            curIndex = it
        }
        findViewById<View>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            onSelectCallback.invoke(curIndex)
        }
    }

    fun show(index: Int) {
        super.show()
        // super.show() comes first because a Dialog's onCreate, which finds the wheel, runs on its
        // first show; before that wheelview is null and this assignment is skipped. A negative
        // index is clamped, so -1 selects 0.
        wheelview?.currentItem = max(index, 0)
        // Read back from the wheel rather than taken from index, so curIndex matches what the
        // wheel shows.
        curIndex = wheelview?.currentItem ?: 0
    }

}
