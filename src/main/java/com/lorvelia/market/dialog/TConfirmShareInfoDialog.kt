/*
 * Builds a share-confirmation dialog. The Builder's setters store optional strings. create
 * inflates the share layout, copies each non-empty value into its text view, wires the close,
 * copy-link and save-QR-code buttons, and sizes the window. Setters can be called in any order
 * before create. Values set afterwards never reach the text views, but the two click handlers read
 * shareLink, miniProgramLink and companyName when tapped.
 */
package com.lorvelia.market.dialog

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import com.mirovo.tmui.layout.TMUILinearLayout
import com.mirovo.tmui.widget.textview.TMUIPingFangTextView
import com.lorvelia.market.R
import com.lorvelia.market.common.QrCodeUtils

/**
 * context is forced non-null, so a null context throws before the Dialog is built.
 */
class TConfirmShareInfoDialog(context: Context?, themeResId: Int) :
    Dialog(context!!, themeResId) {
    /**
     * 辅助类
     */
    class Builder(private val context: Context) {
        /**
         * All fields start null; create skips any that are null or empty, which leaves the
         * layout's own text in place.
         */
        private var companyName: String? = null
        private var city: String? = null
        private var customerName: String? = null
        private var shareLink: String? = null

        /**
         * 公司名称
         */
        fun setCompanyName(name: String): Builder {
            this.companyName = name
            return this
        }

        /**
         * 所在城市
         */
        fun setCity(city: String): Builder {
            this.city = city
            return this
        }

        /**
         * 客户名称
         */
        fun setCustomerName(customerName: String): Builder {
            this.customerName = customerName
            return this
        }

        /**
         * 分享链接
         */
        fun setShareLink(shareLink: String): Builder {
            this.shareLink = shareLink
            return this
        }

        /**
         * 小程序链接
         */
        fun setMiniProgramLink(miniProgramLink: String): Builder {
            this.miniProgramLink = miniProgramLink
            return this
        }

        private var miniProgramLink: String? = null

        /**
         * 创建
         *
         * @return Dialog
         */
        fun create(): TConfirmShareInfoDialog {
            //用自定义主题初始化dialog
            val dialog =
                TConfirmShareInfoDialog(context, R.style.custom_dialog2)
            //加载自定义视图
            val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // The view is inflated with no parent, so the LayoutParams passed to addContentView
            // give it full width and wrapped height.
            val layout: View = inflater.inflate(R.layout.dlg_share_wechat_info, null)
            dialog.addContentView(
                layout,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
            //公司名称
            if (!TextUtils.isEmpty(companyName)) {
                layout.findViewById<TMUIPingFangTextView>(R.id.tv_company_name).text =
                    companyName
            }
            //所在城市
            if (!TextUtils.isEmpty(city)) {
                layout.findViewById<TMUIPingFangTextView>(R.id.tv_address_city).text =
                    city
            }
            //客户昵称
            if (!TextUtils.isEmpty(customerName)) {
                layout.findViewById<TMUIPingFangTextView>(R.id.tv_customer_name).text =
                    customerName
            }
            //分享链接
            if (!TextUtils.isEmpty(shareLink)) {
                // shareLink is shown with a prefix, while the copy button puts the bare value on
                // the clipboard.
                layout.findViewById<TMUIPingFangTextView>(R.id.tv_share_link).text =
                    "邀请链接：$shareLink"
            }
            layout.findViewById<ImageView>(R.id.image_close_dialog).setOnClickListener { dialog.dismiss() }
            layout.findViewById<TMUILinearLayout>(R.id.btn_copy_link)
                .setOnClickListener(View.OnClickListener {
                    // The clipboard gets shareLink as it stands at tap time; the toast and dismiss
                    // follow even if the clipboard service is null.
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                    val clip = ClipData.newPlainText("Label",shareLink)
                    clipboard?.setPrimaryClip(clip)
                    Toast.makeText(context,"已复制到剪切板",Toast.LENGTH_SHORT).show()
                    dialog.dismiss()
                })
            //保存二维码
            layout.findViewById<TMUILinearLayout>(R.id.btn_save_qrcode)
                .setOnClickListener(View.OnClickListener {
                    // Both the mini-program link and the company name are required, since
                    // saveQrCode receives them as non-null; when either is empty the dialog stays
                    // open after the failure toast.
                    if (TextUtils.isEmpty(miniProgramLink) || TextUtils.isEmpty(companyName)) {
                        Toast.makeText(context, "保存二维码失败", Toast.LENGTH_SHORT).show()
                        return@OnClickListener
                    }
                    QrCodeUtils.saveQrCode(context, miniProgramLink!!,companyName!!)
                    dialog.dismiss()
                })
            dialog.setContentView(layout)
            dialog.setCanceledOnTouchOutside(false)
            val dialogWindow = dialog.window
            val lp = dialogWindow!!.attributes
            // context must be an Activity, or this cast throws ClassCastException.
            val display = (context as Activity).windowManager.defaultDisplay
            // Width is 88% of the display width, truncated: a 1080px-wide display gives 950px.
            lp.width = (display.width * 0.88).toInt()
            dialogWindow.attributes = lp
            return dialog
        }
    }
}
