package com.lorvelia.supreme.sdk.permission.request

import android.Manifest
import com.lorvelia.supreme.sdk.permission.TSDKPermission

/**
 * One step of a permission request. finish() hands over to the next step; the last step delivers
 * the result.
 */
interface ChainTask {
    val explainScope: ExplainScope
    val forwardScope: ForwardScope
    fun request()
    fun requestAgain(permissions: List<String>)
    fun finish()
}

/**
 * Requests either the builder's normal permissions ([permission] null) or one special permission
 * through the matching InvisibleFragment call.
 */
internal class PermissionTask(
    private val pb: TPermissionBuilder,
    private val permission: String?
) : ChainTask {

    var next: ChainTask? = null

    override val explainScope = ExplainScope(pb, this)
    override val forwardScope = ForwardScope(pb, this)

    /** True from a request until its result reaches finish(). */
    private var awaitingResult = false

    private val permissions: Set<String>
        get() = if (permission == null) pb.normalPermissions else setOf(permission)

    override fun request() {
        if (permission != null && permission !in pb.specialPermissions) {
            proceed()
            return
        }
        val pending = permissions.filterNot { TSDKPermission.isGranted(pb.activity, it) }.toMutableList()
        pb.grantedPermissions.addAll(permissions - pending.toSet())
        if (pb.forbidIn48Hours) {
            // Permissions denied in the last 48 hours stay denied without asking again.
            val quarantined = pending.filter { PermissionFilter.isIn48HoursQuarantine(it) }
            pb.deniedPermissions.addAll(quarantined)
            pending.removeAll(quarantined)
        }
        if (pending.isEmpty()) {
            proceed()
            return
        }
        val explainCallback = pb.explainReasonCallback
        if (pb.explainBeforeRequest && explainCallback != null) {
            pb.explainBeforeRequest = false
            pb.showDialogCalled = false
            explainCallback.onExplainReason(explainScope, pending)
            if (!pb.showDialogCalled) requestAgain(pending)
        } else {
            requestAgain(pending)
        }
    }

    override fun requestAgain(permissions: List<String>) {
        awaitingResult = true
        val fragment = pb.invisibleFragment
        when (permission) {
            null -> fragment.requestNormalPermissionIndividually(pb, permissions.toSet(), this)
            Manifest.permission.ACCESS_BACKGROUND_LOCATION -> fragment.requestAccessBackgroundLocationNow(pb, this)
            Manifest.permission.SYSTEM_ALERT_WINDOW -> fragment.requestSystemAlertWindowPermissionNow(pb, this)
            Manifest.permission.WRITE_SETTINGS -> fragment.requestWriteSettingsPermissionNow(pb, this)
            else -> fragment.requestManageExternalStoragePermissionNow(pb, this)
        }
    }

    /**
     * After a request result, denied permissions are explained and permanently denied ones are
     * forwarded to the settings, when the callbacks are set and show a dialog. Otherwise, and after
     * those dialogs, the chain goes on.
     */
    override fun finish() {
        if (awaitingResult) {
            awaitingResult = false
            permissions.forEach { PermissionFilter.setPermissionRequested(it) }
            val denied = pb.deniedPermissions.filter { it in permissions }
            val permanentDenied = pb.permanentDeniedPermissions.filter { it in permissions }
            pb.showDialogCalled = false
            val explainCallback = pb.explainReasonCallback
            val forwardCallback = pb.forwardToSettingsCallback
            if (denied.isNotEmpty() && explainCallback != null) {
                explainCallback.onExplainReason(explainScope, ArrayList(denied))
            } else if (permanentDenied.isNotEmpty() && forwardCallback != null) {
                forwardCallback.onForwardToSettings(forwardScope, ArrayList(permanentDenied))
            }
            if (pb.showDialogCalled) return
        }
        proceed()
    }

    private fun proceed() {
        next?.request() ?: pb.deliverResult()
    }
}
