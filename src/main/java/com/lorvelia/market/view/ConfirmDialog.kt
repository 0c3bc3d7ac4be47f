/*
 * Shows the dlg_confirm layout as a dialog whose btn_ok dismisses it; touching outside does not
 * close it, so the button is the way out.
 */
package com.lorvelia.market.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View

import com.lorvelia.market.R

/**
 *
 * @Package:        com.lorvelia.market.view
 * @ClassName:      ConfirmDialog
 * @Description:     通用确认蒙层
 */
class ConfirmDialog(context: Context) : Dialog(context, R.style.TranslucentDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dlg_confirm)
        setCanceledOnTouchOutside(false)
        findViewById<View>(R.id.btn_ok).setOnClickListener {
            dismiss()
        }
    }

}
