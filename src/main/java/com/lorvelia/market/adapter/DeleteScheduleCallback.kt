package com.lorvelia.market.adapter

import android.content.Intent
import com.mirovo.tmui.widget.dialog.TMUIDialog
import com.lorvelia.market.repository.base.TReqCallback
import com.lorvelia.supreme.sdk.utils.TSDKToastUtils

/**
 * Closes the delete confirmation once the plan is deleted and has the calendar reload.
 */
class DeleteScheduleCallback(
    private val adapter: TCalendarTodoListAdapter,
    private val dialog: TMUIDialog
) : TReqCallback<Int>() {
    override fun onSuccess(result: Int?) {
        dialog.dismiss()
        TSDKToastUtils.show("删除成功")
        adapter.context.sendBroadcast(Intent("action_initdata"))
    }
}
