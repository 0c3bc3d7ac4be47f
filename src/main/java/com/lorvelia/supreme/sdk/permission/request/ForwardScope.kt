package com.lorvelia.supreme.sdk.permission.request

import com.lorvelia.supreme.sdk.permission.dialog.DefaultDialog

/**
 * Given to ForwardToSettingsCallback: shows a dialog whose positive button opens this app's
 * settings page and whose negative button ends the step with the permissions denied.
 */
class ForwardScope internal constructor(private val pb: TPermissionBuilder, private val task: ChainTask) {

    fun showForwardToSettingsDialog(
        permissions: List<String?>,
        message: String,
        positiveText: String,
        negativeText: String?
    ) {
        showForwardToSettingsDialog(
            DefaultDialog(pb.activity, permissions.filterNotNull(), message, positiveText, negativeText)
        )
    }

    fun showForwardToSettingsDialog(dialog: DefaultDialog) {
        pb.showHandlePermissionDialog(task, false, dialog)
    }
}
