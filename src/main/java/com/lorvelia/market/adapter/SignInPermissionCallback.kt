package com.lorvelia.market.adapter

import android.app.Activity
import android.content.Intent
import com.lorvelia.market.activity.START_FROM_TODO_LIST
import com.lorvelia.market.activity.TScheduleSignInActivity
import com.lorvelia.market.model.CalendarTodoModel
import com.lorvelia.supreme.sdk.permission.callback.RequestCallback
import com.lorvelia.supreme.sdk.utils.TSDKToastUtils

/**
 * With location granted, opens the sign-in screen of the plan; its result comes back to the
 * calendar as START_FROM_TODO_LIST.
 */
class SignInPermissionCallback(
    private val item: CalendarTodoModel,
    private val adapter: TCalendarTodoListAdapter
) : RequestCallback {
    override fun onResult(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) {
        if (!allGranted) {
            TSDKToastUtils.show("未获取定位权限，无法签到")
            return
        }
        val activity = adapter.context as Activity
        activity.startActivityForResult(
            Intent(activity, TScheduleSignInActivity::class.java)
                .putExtra("planId", item.id ?: 0)
                .putExtra("customerName", item.customerName)
                .putExtra("oldAddress", item.arriveAddress),
            START_FROM_TODO_LIST
        )
    }
}
