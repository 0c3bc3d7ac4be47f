package com.lorvelia.market.adapter

import android.content.Intent
import com.lorvelia.market.TApplication
import com.lorvelia.market.model.CalendarTodoModel
import com.lorvelia.market.record.RecordUtil
import com.lorvelia.market.repository.TRemoteRepository
import com.lorvelia.market.repository.base.TReqCallback
import com.lorvelia.supreme.sdk.utils.TSDKToastUtils

/**
 * With the permissions granted, signs the plan out at the current location, uploads its
 * recording and has the calendar reload.
 */
class SignOutPermissionCallback(private val item: CalendarTodoModel) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        if (!granted) {
            TSDKToastUtils.show("未获取权限，无法签退")
            return
        }
        val location = TApplication.getContext().getLocation(true)
        TRemoteRepository.calendarScheduleSignOut(
            location?.address ?: item.arriveAddress, item.id,
            location?.longitude ?: item.xaxis, location?.latitude ?: item.yaxis,
            object : TReqCallback<Int>() {
                override fun onSuccess(result: Int?) {
                    TSDKToastUtils.show("签退成功")
                    RecordUtil.upload(item.id?.toString())
                    TApplication.getContext().sendBroadcast(Intent("action_initdata"))
                }
            })
    }
}
