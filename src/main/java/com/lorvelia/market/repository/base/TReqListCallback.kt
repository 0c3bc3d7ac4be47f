/*
 * Base callback for list requests whose failures always show one fixed network message, whatever
 * the error holds.
 */
package com.lorvelia.market.repository.base

import com.lorvelia.market.repository.TUniversalToast
import com.lorvelia.supreme.sdk.net.callback.ReqListCallback

/**
 * 列表接口回调
 */
abstract class TReqListCallback<T> : ReqListCallback<T>() {
    override fun onError(error: com.lorvelia.supreme.sdk.net.Error?) {
        TUniversalToast.showShort("请求失败，请检查网络状态")
    }
}
