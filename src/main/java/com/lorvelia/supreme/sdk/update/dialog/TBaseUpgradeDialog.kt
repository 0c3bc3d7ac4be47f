/*
 * Base upgrade dialog that inflates a layout resource and lets subclasses bind its views through
 * initView. The layout is wrapped in an AlertDialog that is built once and reused for later shows.
 * A forced update makes the dialog non-cancelable.
 */
package com.lorvelia.supreme.sdk.update.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog

open class TBaseUpgradeDialog(
    protected val context: Context,
    protected val resId: Int,
    protected val isForceUpdate: Boolean = false
) {

    interface OnDialogButtonClickListener {

        fun onPositiveButtonClick()

        fun onNegativeButtonClick()
    }

    var dialogInstance: AlertDialog? = null

    var onButtonClickListener: OnDialogButtonClickListener? = null

    open fun initView(root: View, isForceUpdate: Boolean) {

    }

    open fun showDialog() {
        // The dialog is built only on the first call, so initView runs once per instance and later
        // calls reuse the same views.
        if (dialogInstance == null) {
            val layoutViewRoot = LayoutInflater.from(context).inflate(resId, null)
            initView(layoutViewRoot, isForceUpdate)
            dialogInstance = AlertDialog.Builder(context)
                .setCancelable(!isForceUpdate)
                .setView(layoutViewRoot)
                .create()
        }
        // Returns early when the dialog is already visible, so repeated calls do not show it
        // twice.
        if (dialogInstance?.isShowing == true) {
            return
        }
        dialogInstance?.show()
    }

    open fun dialogDismiss() {
        if (dialogInstance?.isShowing == true) {
            dialogInstance?.dismiss()
        }
    }

}
