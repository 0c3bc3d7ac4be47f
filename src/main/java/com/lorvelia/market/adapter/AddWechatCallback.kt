package com.lorvelia.market.adapter

import android.content.Context
import com.lorvelia.market.dialog.TCustomerWechatDialog
import com.lorvelia.market.model.CalendarTodoModel
import com.lorvelia.market.model.QueryBindNameModel
import com.lorvelia.market.repository.base.TReqCallback

/**
 * Opens the WeChat invite dialog of the customer, prefilled with the contact name already bound.
 * The dialog is shown on [context], or on the adapter's context when none is given.
 */
class AddWechatCallback(
    private val context: Context? = null,
    private val adapter: TCalendarTodoListAdapter,
    private val item: CalendarTodoModel
) : TReqCallback<QueryBindNameModel>() {
    override fun onSuccess(result: QueryBindNameModel?) {
        TCustomerWechatDialog.Builder(context ?: adapter.context)
            .setCompanyName(item.customerName!!)
            .setCity(item.arriveAddress!!)
            .setCompanyId(item.customerId!!)
            .setCityId(item.cityId!!)
            .setOwnerId(item.ownerUserId!!)
            .setContactName(result?.contactName)
            .create()
            .show()
    }
}
