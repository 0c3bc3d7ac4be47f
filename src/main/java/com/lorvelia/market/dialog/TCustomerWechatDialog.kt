/*
 * Collects company, city, ids and a contact name through a chained Builder, then shows a dialog
 * that turns them into a WeChat share link. create() fills the labels, fills the name field and
 * wires the close icon and the confirm button. Confirm reads the typed customer name, closes the
 * dialog and calls TRemoteRepository.createWechatLink. A complete reply opens
 * TConfirmShareInfoDialog with the short link and the mini-program link; an incomplete reply or an
 * error shows a toast. The dialog is sized to 0.88 of the screen width, so the context passed to
 * Builder must be an Activity.
 */
package com.lorvelia.market.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import com.mirovo.tmui.widget.textview.TMUIPingFangTextView
import com.lorvelia.market.R
import com.lorvelia.market.model.QueryShareLinksModel
import com.lorvelia.market.repository.TRemoteRepository
import com.lorvelia.market.repository.base.TReqCallback
import com.lorvelia.supreme.sdk.net.Error

/**
 * A null context throws NullPointerException here, so callers must always pass a real context.
 */
class TCustomerWechatDialog(context: Context?, themeResId: Int) :
    Dialog(context!!, themeResId) {

    /**
     * Any setter that is never called leaves its field null, and that null goes unchanged into
     * createWechatLink.
     */
    class Builder(private val context: Context) {
        private var companyName: String? = null
        private var city: String? = null
        private var companyId: Int? = null
        private var cityId: Int? = null
        private var ownerId: Int? = null
        private var contactName: String? = null

        fun setCompanyName(name: String): Builder {
            this.companyName = name
            return this
        }

        fun setCity(city: String): Builder {
            this.city = city
            return this
        }

        fun setCompanyId(id: Int): Builder {
            this.companyId = id
            return this
        }

        fun setCityId(cityId: Int): Builder {
            this.cityId = cityId
            return this
        }

        fun setOwnerId(ownerId: Int): Builder {
            this.ownerId = ownerId
            return this
        }

        fun setContactName(contactName: String?): Builder {
            this.contactName = contactName
            return this
        }

        /**
         * Builds the views, listeners and window width in one pass, so every setter must be called
         * before create().
         */
        fun create(): TCustomerWechatDialog {
            val dialog = TCustomerWechatDialog(context, R.style.custom_dialog2)
            val inflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layout: View = inflater.inflate(R.layout.dlg_customer_wechat_info, null)
            val editCustomerName = layout.findViewById<EditText>(R.id.edit_customer_name)
            dialog.addContentView(
                layout,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
            // A null or empty value keeps whatever text the layout already holds.
            if (!TextUtils.isEmpty(companyName)) {
                layout.findViewById<TMUIPingFangTextView>(R.id.tv_company_name).text =
                    companyName
            }
            if (!TextUtils.isEmpty(city)) {
                layout.findViewById<TMUIPingFangTextView>(R.id.tv_address_city).text =
                    city
            }
            // Pre-fills the editable name, which the user may still change before confirming.
            if (!TextUtils.isEmpty(contactName)) {
                editCustomerName.setText(contactName)
            }
            val btnConfirm = layout.findViewById<TMUIPingFangTextView>(R.id.btn_confirm_info)
            val imgClose = layout.findViewById<ImageView>(R.id.image_close_dialog)
            imgClose.setOnClickListener {
                dialog.dismiss()
            }
            // The name is read at click time, so edits are used; the dialog closes before the
            // request, so any result appears after it is gone.
            btnConfirm.setOnClickListener {
                val customerName = editCustomerName.text.toString()
                dialog.dismiss()
                TRemoteRepository.createWechatLink(
                    cityId, companyId, companyName, customerName, ownerId,
                    object : TReqCallback<QueryShareLinksModel>() {
                        override fun onSuccess(result: QueryShareLinksModel?) {
                            // The company name and both links must be non-null to continue; a
                            // missing city is allowed and becomes an empty string.
                            if (result != null && companyName != null && result.shortLinkStr != null && result.miniProGramStr != null) {
                                TConfirmShareInfoDialog.Builder(context)
                                    .setCity(city ?: "")
                                    .setCustomerName(customerName)
                                    .setCompanyName(companyName!!)
                                    .setShareLink(result.shortLinkStr!!)
                                    .setMiniProgramLink(result.miniProGramStr!!)
                                    .create()
                                    .show()
                            } else {
                                // Any missing field gives this one generic toast.
                                Toast.makeText(context, "生成加微链接失败", Toast.LENGTH_SHORT).show()
                            }
                        }
                        override fun onError(error: Error?) {
                            Toast.makeText(context, error?.errorMsg, Toast.LENGTH_SHORT).show()
                        }
                    })
            }
            dialog.setContentView(layout)
            // Outside taps do not close the dialog; only the close icon or confirm does.
            dialog.setCanceledOnTouchOutside(false)
            /// 调整dialog宽度
            val dialogWindow = dialog.window
            // Casting a non-Activity context throws ClassCastException.
            val d = (context as Activity).windowManager.defaultDisplay // 获取屏幕宽、高度
            val p = dialogWindow!!.attributes // 获取对话框当前的参数值
            // On a 1080-pixel-wide screen, 1080 × 0.88 = 950.4, which is truncated to 950 pixels.
            p.width = (d.width * 0.88).toInt() // 宽度设置为屏幕0.88
            dialogWindow.attributes = p
            return dialog
        }
    }
}
