package com.lorvelia.supreme.sdk.permission.request

import com.lorvelia.supreme.sdk.permission.dialog.DefaultDialog

/**
 * Given to ExplainReasonCallback: shows a rationale whose positive button requests the
 * permissions again and whose negative button ends the step with them denied.
 */
class ExplainScope internal constructor(private val pb: TPermissionBuilder, private val task: ChainTask) {

    fun showRequestReasonDialog(dialog: DefaultDialog) {
        pb.showHandlePermissionDialog(task, true, dialog)
    }
}
