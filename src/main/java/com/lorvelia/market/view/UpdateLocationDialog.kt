/*
 * Asks the user to confirm replacing a customer's stored address with a newly detected one,
 * showing both addresses and the distance text from JudgeAddressModel. Confirming sends the new
 * address and coordinates for planId to TRemoteRepository.updateCustomerAddress; whatever the
 * reply, the refresh listener is told and the dialog closes. Declining only closes the dialog.
 */
package com.lorvelia.market.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.lorvelia.market.R
import com.lorvelia.market.model.JudgeAddressModel
import com.lorvelia.market.repository.TRemoteRepository
import com.lorvelia.market.repository.base.TReqCallback
import com.lorvelia.market.util.Logs
import com.lorvelia.supreme.sdk.net.Error

/**
 * 更新地址确认提示
 */
class UpdateLocationDialog(
    context: Context,
    private val data: JudgeAddressModel,
    private val newAddress: String?,
    private val newLng: Double?,
    private val newLat: Double?,
    private val oldAddress: String?,
    private val planId: Int,
    private val onDataRefreshListener: OnDataRefreshListener?,
) : Dialog(context, R.style.TranslucentDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dlg_update_lcation_confirm)

        findViewById<TextView>(R.id.tv_old_address_dlg_update_location_confirm).text =
            "原地址:$oldAddress"
        findViewById<TextView>(R.id.tv_new_address_dlg_update_location_confirm).text =
            "新地址:$newAddress"
        findViewById<TextView>(R.id.tv_hint_dlg_update_location_confirm).text =
            "系统识别签到地址和原地址不一致，相差超过${data.distanceStr}，请确认是否更新"

        // Touches outside do not close it, so the user answers with one of the two buttons.
        setCanceledOnTouchOutside(false)
        findViewById<View>(R.id.btn_positive_dlg_update_location_confirm).setOnClickListener {
            // The dialog stays open until the request replies; the returned value is only logged.
            TRemoteRepository.updateCustomerAddress(newAddress,
                planId,
                newLng,
                newLat,
                object : TReqCallback<Int>() {
                    override fun onSuccess(result: Int?) {
                        onDataRefreshListener?.onRefresh()
                        Logs.e("updateCustomerAddress", "onSuccess:$result")
                        this@UpdateLocationDialog.dismiss()
                    }

                    override fun onError(error: Error?) {
                        super.onError(error)
                        // An error also triggers a refresh, so the caller reloads its data whether
                        // or not the address changed.
                        onDataRefreshListener?.onRefresh()
                        Logs.e("updateCustomerAddress", "onError:" + error?.errorMsg)
                        this@UpdateLocationDialog.dismiss()
                    }
                })
        }
        // Closes without sending a request or refreshing.
        findViewById<View>(R.id.btn_negative_dlg_update_location_confirm).setOnClickListener { this.dismiss() }
    }
}
