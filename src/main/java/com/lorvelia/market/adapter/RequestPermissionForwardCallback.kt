package com.lorvelia.market.adapter

import com.lorvelia.supreme.sdk.permission.callback.ForwardToSettingsCallback
import com.lorvelia.supreme.sdk.permission.request.ForwardScope

/**
 * Permanently denied permissions can only be granted in the app settings.
 */
class RequestPermissionForwardCallback : ForwardToSettingsCallback {
    override fun onForwardToSettings(scope: ForwardScope, deniedList: List<String>) {
        scope.showForwardToSettingsDialog(deniedList, "请授权存储、麦克风和定位权限，否则将无法签退", "去开启", "取消")
    }
}
