/*
 * Base callback for single-value requests that shows any failure as a throttled toast; subclasses
 * supply onSuccess, and those that override onError, as logout does, replace the toast.
 */
package com.lorvelia.market.repository.base

import com.lorvelia.market.repository.TUniversalToast
import com.lorvelia.supreme.sdk.net.callback.ReqCallback

/**
 * 单个数据接口回调
 */
abstract class TReqCallback<T> : ReqCallback<T>() {
    override fun onError(error: com.lorvelia.supreme.sdk.net.Error?) {
        // The server prefix is stripped from the message, and a null error or message falls back
        // to the generic network text; the 3000 ms toast throttle still applies.
        TUniversalToast.showShort(error?.errorMsg?.replace("unknown error in server|||", "") ?: "请求失败，请检查网络状态")
    }
}
