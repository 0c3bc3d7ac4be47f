/*
 * Callback with a single method, used to signal that list data should be refreshed.
 */
package com.lorvelia.market.view

/**
 *
 * Describe: list数据刷新回调
 */
interface OnDataRefreshListener {

    fun onRefresh();
}
