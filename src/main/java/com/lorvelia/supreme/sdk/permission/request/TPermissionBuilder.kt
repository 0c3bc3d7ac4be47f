/*
 * Collects permissions and callbacks through chained setters. request then attaches an
 * InvisibleFragment and runs a chain of PermissionTasks: one task for the normal permissions, then
 * one per entry of SPECIAL_PERMISSIONS, in that order. The tasks read and update the shared
 * granted and denied sets held here; a special task whose permission was not requested passes
 * straight to the next. Scope dialogs go through showHandlePermissionDialog, which sets
 * showDialogCalled so the current task waits for a button. After the last task, deliverResult
 * reports the outcome and detaches the fragment. All setters must be called before request,
 * because request starts the chain at once.
 */
package com.lorvelia.supreme.sdk.permission.request

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import com.lorvelia.supreme.sdk.permission.callback.ExplainReasonCallback
import com.lorvelia.supreme.sdk.permission.callback.ForwardToSettingsCallback
import com.lorvelia.supreme.sdk.permission.callback.RequestCallback
import com.lorvelia.supreme.sdk.permission.dialog.DefaultDialog
import com.lorvelia.supreme.sdk.permission.dialog.TopExplanationViewManager

/**
 * State of one permission request. request() attaches a new InvisibleFragment to the activity
 * and runs the chain: normal permissions, then background location, overlay, write-settings and
 * all-files access.
 */
class TPermissionBuilder(val activity: FragmentActivity) {

    /**
     * Linked sets keep the caller's order in the result lists and collapse duplicate permissions.
     */
    val normalPermissions = linkedSetOf<String>()
    internal val specialPermissions = linkedSetOf<String>()
    val grantedPermissions = linkedSetOf<String>()
    val deniedPermissions = linkedSetOf<String>()
    val permanentDeniedPermissions = linkedSetOf<String>()
    /**
     * Replaced on each press of a forward dialog's positive button with the permissions sent to
     * the settings page.
     */
    val forwardPermissions = linkedSetOf<String>()

    var explainReasonCallback: ExplainReasonCallback? = null
    var forwardToSettingsCallback: ForwardToSettingsCallback? = null
    private var requestCallback: RequestCallback? = null

    /** Set when a scope shows a dialog, so the step waits for its buttons. */
    var showDialogCalled = false
    var currentDialog: Dialog? = null

    val explanationViewManager = TopExplanationViewManager()

    /**
     * The first task that uses this flag clears it, so the rationale is shown at most once, before
     * the first prompt.
     */
    internal var explainBeforeRequest = false
    internal var forbidIn48Hours = false
    /**
     * Assigned only in request; showing a forward dialog or delivering a result before that
     * throws.
     */
    internal lateinit var invisibleFragment: InvisibleFragment

    fun permissions(vararg permissions: String): TPermissionBuilder = permissions(permissions.toList())

    fun permissions(permissions: List<String>): TPermissionBuilder {
        permissions.forEach {
            // For example, permissions(CAMERA, SYSTEM_ALERT_WINDOW) puts CAMERA in
            // normalPermissions and SYSTEM_ALERT_WINDOW in specialPermissions.
            if (it in SPECIAL_PERMISSIONS) specialPermissions.add(it) else normalPermissions.add(it)
        }
        return this
    }

    fun explainReasonBeforeRequest(): TPermissionBuilder {
        explainBeforeRequest = true
        return this
    }

    fun onExplainRequestReason(callback: ExplainReasonCallback): TPermissionBuilder {
        explainReasonCallback = callback
        return this
    }

    fun onForwardToSettings(callback: ForwardToSettingsCallback): TPermissionBuilder {
        forwardToSettingsCallback = callback
        return this
    }

    /**
     * With true, permissions denied in the last 48 hours are reported denied without a prompt.
     */
    fun setNeedToForbidRequestIn48Hours(forbid: Boolean): TPermissionBuilder {
        forbidIn48Hours = forbid
        return this
    }

    fun request(callback: RequestCallback) {
        requestCallback = callback
        invisibleFragment = InvisibleFragment()
        // Committing now ensures the fragment is attached before the first task asks it to
        // request; allowing state loss lets this run after the activity has saved its state.
        activity.supportFragmentManager.beginTransaction()
            .add(invisibleFragment, FRAGMENT_TAG)
            .commitNowAllowingStateLoss()
        // Always five tasks: [null, background location, overlay, write settings, all-files
        // access].
        val tasks = listOf<String?>(null) + SPECIAL_PERMISSIONS
        val chain = tasks.map { PermissionTask(this, it) }
        // Each task is linked to its successor; the last keeps next as null, so its proceed
        // delivers the result.
        chain.zipWithNext { task, next -> task.next = next }
        chain.first().request()
    }

    /**
     * Shows a scope's dialog. Positive: request again (explain) or open the app settings
     * (forward); negative: finish the step.
     */
    internal fun showHandlePermissionDialog(task: ChainTask, explain: Boolean, dialog: DefaultDialog) {
        showDialogCalled = true
        val permissions = dialog.permissions
        // With no permissions, nothing is shown and the step is finished directly. Because the
        // flag was already set above, the caller's step does not proceed a second time.
        if (permissions.isEmpty()) {
            task.finish()
            return
        }
        currentDialog = dialog
        // Not cancelable, so only a button can end the step; a back press cannot leave the task
        // waiting.
        dialog.setCancelable(false)
        dialog.show()
        dialog.positiveButton.setOnClickListener {
            dialog.dismiss()
            if (explain) {
                task.requestAgain(permissions)
            } else {
                forwardPermissions.clear()
                forwardPermissions.addAll(permissions)
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", activity.packageName, null))
                // The result comes back to the fragment under FORWARD_TO_SETTINGS.
                invisibleFragment.startActivityForResult(intent, InvisibleFragment.FORWARD_TO_SETTINGS)
            }
        }
        // Without a negative button, the only way out is the positive action.
        dialog.negativeButton?.setOnClickListener {
            dialog.dismiss()
            task.finish()
        }
    }

    /**
     * Reports every requested permission as granted or denied, then detaches the fragment.
     */
    internal fun deliverResult() {
        // For example, normal {CAMERA}, special {SYSTEM_ALERT_WINDOW} and granted {CAMERA} give
        // granted [CAMERA], denied [SYSTEM_ALERT_WINDOW] and allGranted false. Any permission not
        // recorded as granted counts as denied.
        val all = normalPermissions + specialPermissions
        val granted = all.filter { it in grantedPermissions }
        val denied = all.filter { it !in grantedPermissions }
        requestCallback?.onResult(denied.isEmpty(), ArrayList(granted), ArrayList(denied))
        // The fragment is removed only if it is still attached.
        if (invisibleFragment.isAdded) {
            activity.supportFragmentManager.beginTransaction().remove(invisibleFragment).commitAllowingStateLoss()
        }
    }

    /**
     * Hides the top explanation banner; called when the fragment goes away.
     */
    fun recycleViewManager() {
        explanationViewManager.hide()
    }

    private companion object {
        const val FRAGMENT_TAG = "InvisibleFragment"
        /**
         * The order of this list sets the order in which the special permissions are handled after
         * the normal ones.
         */
        val SPECIAL_PERMISSIONS = listOf(
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.SYSTEM_ALERT_WINDOW,
            Manifest.permission.WRITE_SETTINGS,
            Manifest.permission.MANAGE_EXTERNAL_STORAGE
        )
    }
}
