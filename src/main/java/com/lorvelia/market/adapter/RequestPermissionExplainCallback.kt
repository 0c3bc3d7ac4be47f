package com.lorvelia.market.adapter

import androidx.fragment.app.FragmentActivity
import com.lorvelia.supreme.sdk.permission.callback.ExplainReasonCallback
import com.lorvelia.supreme.sdk.permission.dialog.DefaultDialog
import com.lorvelia.supreme.sdk.permission.request.ExplainScope

/**
 * Explains the permissions about to be requested with the default rationale dialog.
 */
class RequestPermissionExplainCallback(private val activity: FragmentActivity) : ExplainReasonCallback {
    override fun onExplainReason(scope: ExplainScope, deniedList: List<String>) {
        scope.showRequestReasonDialog(DefaultDialog(activity, deniedList))
    }
}
