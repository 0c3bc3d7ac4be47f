/*
 * Shows a feedback dialog whose reasons come from the server on every showDialog call. The fetched
 * list becomes one radio button per reason, each carrying its code in the tag. These buttons go
 * into a common dialog sized to the screen width minus 40dp. Submit sends the checked button's
 * code with the customer id, name and address, then toasts success and notifies the optional
 * callback. Fetch or send errors show the server's message as a toast.
 */
package com.lorvelia.market.dialog

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.widget.RadioButton
import android.widget.RadioGroup

import com.mirovo.tmui.widget.dialog.TMUICommonDialog
import com.lorvelia.market.R
import com.lorvelia.market.model.FeedbackModel
import com.lorvelia.market.model.FeedbackNewModel
import com.lorvelia.market.repository.TRemoteRepository
import com.lorvelia.market.repository.base.TReqCallback
import com.lorvelia.market.repository.base.TReqListCallback
import com.lorvelia.supreme.sdk.net.Error
import com.lorvelia.supreme.sdk.utils.TSDKDensityUtils
import com.lorvelia.supreme.sdk.utils.TSDKScreenUtils
import com.lorvelia.supreme.sdk.utils.TSDKToastUtils

/**
 *@Desc: 反馈弹窗
 */
object TFeedbackDialog {

    /**
     * Called only after sendFeedback succeeds, never on close or error.
     */
    interface TFeedbackDialogCallback {
        fun onFeedbackSuccess()
    }

    fun showDialog(
        context: Context,
        customerId: Int?,
        customerName: String?,
        addressDetail: String?,
        callback: TFeedbackDialogCallback? = null
    ) {
        // Local to each showDialog call and captured by the listeners below, so a fresh dialog is
        // built for every call.
        var mDialog: TMUICommonDialog? = null
        TRemoteRepository.getFeedbackList(object : TReqListCallback<FeedbackNewModel>() {
            override fun onSuccess(result: FeedbackNewModel?, total: Int) {
                if (mDialog == null) {
                    val builder = TMUICommonDialog.TMUICommonDialogBuilder(context)
                    val contentView = LayoutInflater.from(context).inflate(R.layout.dlg_feedback, null)
                    val rgOptionsContainer =
                        contentView.findViewById<RadioGroup>(R.id.rg_feedback_reason)
                    // A null or empty address list yields no options, and then submit can never
                    // send.
                    val options = getFeedbackOptions(context, result?.customerAddress)
                    // Clears any children the layout already placed in the group before adding the
                    // fetched options.
                    rgOptionsContainer.removeAllViews()
                    options.forEach { option ->
                        rgOptionsContainer.addView(option)
                    }
                    builder.setContentView(contentView).setOnClickListener(R.id.btn_submit_feedback) {
                        val checkId = rgOptionsContainer.checkedRadioButtonId
                        // Without a chosen option nothing is sent and the dialog stays open.
                        val selectedButton =
                            rgOptionsContainer.findViewById<RadioButton>(checkId) ?: return@setOnClickListener
                        // The tag holds the code set in getFeedbackOptions, sent here as a string.
                        TRemoteRepository.sendFeedback(
                            customerId, customerName, addressDetail, selectedButton.tag.toString(),
                            object : TReqCallback<Any>() {
                                override fun onSuccess(result: Any?) {
                                    TSDKToastUtils.show("反馈成功！")
                                    callback?.onFeedbackSuccess()
                                }

                                override fun onError(error: Error?) {
                                    super.onError(error)
                                    TSDKToastUtils.show(error?.errorMsg)
                                }
                            })
                        // Dismisses as soon as the request starts; the success toast and callback
                        // arrive later.
                        mDialog?.dismiss()
                    }.setOnClickListener(R.id.iv_bg_feedback_close) {
                        mDialog?.dismiss()
                    }.setCanceledOnTouchOutside(false)
                    mDialog = builder.create()
                }
                // Prevents showing the same dialog twice if it is already on screen.
                if (mDialog?.isShowing == true) {
                    return
                }
                mDialog?.show()
                mDialog?.window?.let { window ->
                    val layoutParams = window.attributes
                    // If dip2px(40) returns 120, a 1080-pixel screen gives a width of 960.
                    layoutParams.width = TSDKScreenUtils.getScreenWidth() - TSDKDensityUtils.dip2px(
                        40
                    )
                    window.attributes = layoutParams
                }
            }

            override fun onError(error: Error?) {
                super.onError(error)
                TSDKToastUtils.show(error?.errorMsg)
            }
        })
    }

    /**
     * Builds one styled radio button per model in order; a null list returns an empty list.
     */
    private fun getFeedbackOptions(
        context: Context,
        result: List<FeedbackModel>?
    ): MutableList<RadioButton> {
        val options = mutableListOf<RadioButton>()
        result?.forEach {
            val rb = RadioButton(context)
            rb.text = it.msg
            // The code stored here is what submit reads back from the checked button.
            rb.tag = it.code
            rb.setButtonDrawable(R.drawable.selector_common)
            // Gives 11dp of padding on every side of each option.
            rb.setPadding(
                TSDKDensityUtils.dip2px(11), TSDKDensityUtils.dip2px(11),
                TSDKDensityUtils.dip2px(11), TSDKDensityUtils.dip2px(11)
            )
            rb.setTextColor(Color.parseColor("#2F2F2F"))
            rb.textSize = 16f
            options.add(rb)
        }
        return options
    }
}
