/*
 * Shows toasts but drops any that arrive within a given number of milliseconds after the last one
 * shown, using one timestamp shared by all callers.
 */
package com.lorvelia.market.repository

import com.lorvelia.supreme.sdk.utils.TSDKToastUtils

/**
 * Toast消息展示工具类
 * 避免持续性toast展示
 */
object TUniversalToast {
    /**
     * Starting at 0 makes the first call always show, because the current time minus 0 is far
     * above any interval.
     */
    private var toastShowTimeMillis: Long = 0 //上次显示时间
    fun showShort(text: String) {
        // Uses a 3000 ms window.
        showShort(text, 3000)
    }

    /**
     * 短显示toast
     * @param millis 多久内显示一次，主要作用是避免疯狂显示
     */
    fun showShort(text: String, millis: Int) {
        //如果距上次显示的间隔不小于指定时长则显示并更新状态
        if (System.currentTimeMillis() - toastShowTimeMillis >= millis) {
            toastShowTimeMillis = System.currentTimeMillis()
            TSDKToastUtils.show(text)
        }
    }
}
