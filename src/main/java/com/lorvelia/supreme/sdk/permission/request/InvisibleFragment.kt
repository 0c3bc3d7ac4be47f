/*
 * Runs Android runtime permission requests and special-access settings screens from a Fragment
 * with no UI, and writes each outcome back into the builder's granted, denied and permanently
 * denied sets before calling finish on the chain task. Every request method first stores the
 * builder and task. It then either calls requestPermissions, whose results are routed by request
 * code in onRequestPermissionsResult, or launches a settings Intent, whose outcome is checked in
 * onResume using the code saved by the startActivityForResult override. Refused permissions are
 * passed to PermissionFilter.quarantine48Hours. checkForGC guards every callback that can arrive
 * before pb and task are set.
 */
package com.lorvelia.supreme.sdk.permission.request

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log

import androidx.fragment.app.Fragment

import com.lorvelia.supreme.sdk.permission.TSDKPermission
import com.lorvelia.supreme.sdk.permission.TSDKPermissionUtils
import com.lorvelia.supreme.sdk.permission.dialog.TTopExplanationDialog

class InvisibleFragment : Fragment() {

    /**
     * Builder whose permission sets this fragment updates; lateinit and assigned by each request
     * method, so callbacks must check checkForGC before touching it.
     */
    private lateinit var pb: TPermissionBuilder

    /**
     * Chain step to advance; its finish() is the single exit point of every successful result
     * path.
     */
    private lateinit var task: ChainTask

    private val logtag = "InvisibleFragment"

    /**
     * Bound to the main looper, so the delayed explanation-view work runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    var dialog: TTopExplanationDialog? = null

    /**
     * Holds -1 when no settings screen is pending; set by the startActivityForResult override and
     * consumed and reset in onResume.
     */
    var currentRequestCode: Int = -1

    /**
     * 普通权限
     * 发起授权申请
     */
    fun requestNow(
        permissionBuilder: TPermissionBuilder,
        permissions: Set<String>,
        chainTask: ChainTask
    ) {
        pb = permissionBuilder
        task = chainTask
        // The result comes back with REQUEST_NORMAL_PERMISSION, which onRequestPermissionsResult
        // sends to the individual-result handler.
        requestPermissions(permissions.toTypedArray(), REQUEST_NORMAL_PERMISSION)
    }

    /**
     * 普通权限逐个请求
     * 发起授权申请
     */
    fun requestNormalPermissionIndividually(
        permissionBuilder: TPermissionBuilder,
        permissions: Set<String>,
        chainTask: ChainTask
    ) {
        pb = permissionBuilder
        task = chainTask

        val filterList = mutableSetOf<String>()

        // A permission passes the filter when it has a cached result of any value, or, with no
        // cache (-1), only when the system would show a rationale for it.
        permissions.forEach { permission ->
            val  lastGrantedResult = PermissionFilter.getLastGrantedResult(permission)
            when (lastGrantedResult) {
                -1 -> {
                    // 没有缓存的请求结果
                    if(shouldShowRequestPermissionRationale(permission))
                        filterList.add(permission)
                }
                PackageManager.PERMISSION_GRANTED -> {
                    // 缓存权限处于授予状态
                    filterList.add(permission)
                }
                else -> {
                    // 缓存权限处于其他状态
                    filterList.add(permission)
                }
            }
        }

        // The explanation is shown only when every requested permission passed, and then only for
        // the first; e.g. CAMERA cached plus RECORD_AUDIO uncached with no rationale gives 1
        // versus 2, so nothing is shown.
        if (filterList.size == permissions.size){
            showExplanationByView(filterList.first())
        }

        // requestPermissions needs a host activity, so a fragment that is no longer added skips
        // the request entirely.
        if (isAdded)
            requestPermissions(permissions.toTypedArray(), REQUEST_NORMAL_PERMISSION)
    }

    private fun showExplanation(permission : String) {
        if(dialog != null) {
            if(dialog?.isShowing == true) {
                dialog?.dismiss()
            }
            dialog = null
        }
        dialog = TTopExplanationDialog(context!!, permission)
        Handler().postDelayed({
            dialog?.show()
        }, 200)
        Log.d("TTopExplanationDialog>>", "showExplanation()")
    }

    /**
     * 解释对话框view方式
     *
     * @param permission 权限名称
     */
    private fun showExplanationByView(permission: String) {
        // Posted 50 ms later, so the view appears after the requestPermissions call that follows
        // it in requestNormalPermissionIndividually.
        handler.postDelayed({
            Log.d("PermissionsResult", "===========showExplanationByView=========")
            // Does nothing if the builder has no explanation view manager or the fragment has no
            // activity when the post runs.
            pb.explanationViewManager?.let { manager->
                activity?.let {
                    manager.show(activity!!, permission)
                }
            }
        }, 50)
    }

    private fun dismissExplanation() {
        if(dialog != null && dialog?.isShowing == true) {
            Handler().postDelayed({
                dialog?.dismiss()
            }, 200)
            Log.d("TTopExplanationDialog>>", "dismissExplanation()")
        }
    }

    /**
     * 隐藏解释view
     *
     */
    private fun dismissExplanationByView() {
        // Results can reach a fragment whose pb was never set, so the hide is skipped in that
        // case.
        if (checkForGC()) {
            pb.explanationViewManager.hide()
        }
    }


    /**
     * 后台位置权限
     * 发起授权申请
     */
    fun requestAccessBackgroundLocationNow(
        permissionBuilder: TPermissionBuilder,
        chainTask: ChainTask
    ) {
        pb = permissionBuilder
        task = chainTask
        // Background location is requested alone under its own code; its handler re-reads the live
        // grant state instead of grantResults.
        requestPermissions(
            arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
            REQUEST_BACKGROUND_LOCATION_PERMISSION
        )
    }


    /**
     * 拉起系统悬浮窗权限页面
     * 发起授权申请
     */
    fun requestSystemAlertWindowPermissionNow(permissionBuilder: TPermissionBuilder, chainTask: ChainTask) {
        pb = permissionBuilder
        task = chainTask
        // When overlay drawing is already allowed, no screen is launched and the result handler
        // runs at once, finishing the task.
        if (!Settings.canDrawOverlays(context)) {
            // No onActivityResult is used; the override records the code and onResume checks
            // canDrawOverlays when the user returns.
            startActivityForResult(
                Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION"),
                ACTION_MANAGE_OVERLAY_PERMISSION
            )
        } else {
            onRequestSystemAlertWindowPermissionResult()
        }
    }

    /**
     * 拉起系统设置修改权限页面
     * 发起授权申请
     */
    fun requestWriteSettingsPermissionNow(permissionBuilder: TPermissionBuilder, chainTask: ChainTask) {
        pb = permissionBuilder
        task = chainTask
        // Same pattern as the overlay request: launch only when writing is not yet allowed,
        // otherwise evaluate immediately.
        if (!Settings.System.canWrite(context)) {
            startActivityForResult(
                Intent("android.settings.action.MANAGE_WRITE_SETTINGS"),
                ACTION_WRITE_SETTINGS_PERMISSION
            )
        } else {
            onRequestWriteSettingsPermissionResult()
        }
    }

    /**
     * 拉起系统管理外部存储权限页面
     * 发起授权申请
     */
    fun requestManageExternalStoragePermissionNow(permissionBuilder: TPermissionBuilder, chainTask: ChainTask) {
        pb = permissionBuilder
        task = chainTask

        // Below Android 11, or when the app already manages storage, the handler runs at once and
        // finishes the task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            // 此权限仅在 Android 11 及以上系统才需申请
            startActivityForResult(
                Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION),
                ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION
            )
        } else {
            onRequestManageExternalStoragePermissionResult()
        }

    }

    /**
     * 系统悬浮窗权限回调处理
     */
    private fun onRequestSystemAlertWindowPermissionResult() {
        // When access is still missing, the task is not finished here and the permission is only
        // quarantined.
        if (Settings.canDrawOverlays(context)) {
            task.finish()
        } else {
            PermissionFilter.quarantine48Hours(Manifest.permission.SYSTEM_ALERT_WINDOW)
        }
    }

    /**
     * 系统设置修改权限回调处理
     */
    private fun onRequestWriteSettingsPermissionResult() {
        if (Settings.System.canWrite(context)) {
            task.finish()
        } else {
            PermissionFilter.quarantine48Hours(Manifest.permission.WRITE_SETTINGS)
        }
    }

    /**
     * 系统管理外部存储权限回调处理
     */
    private fun onRequestManageExternalStoragePermissionResult() {
        // Below Android 11 the task always finishes, whatever the storage state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                task.finish()
            } else {
                PermissionFilter.quarantine48Hours(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            }
        } else {
            // 此权限仅在 Android 11 及以上系统才需申请
            task.finish()
        }
    }

    /**
     * 应用权限申请结果回调
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Codes not listed are ignored, but the explanation view is still hidden afterwards.
        when (requestCode) {
            REQUEST_NORMAL_PERMISSION -> {
                onRequestNormalPermissionIndividuallyResult(permissions, grantResults)
            }
            REQUEST_BACKGROUND_LOCATION_PERMISSION -> onRequestBackgroundLocationPermissionResult()
        }

        // Runs after the result handler so the view stays visible while the sets are updated.
        dismissExplanationByView()

        Log.d("PermissionsResult", "======onRequestPermissionsResult======")
    }

    /**
     * 普通权限逐个处理请求结果
     *
     * @param permissions 权限数组
     * @param grantResults 结果数组
     * @param isDirectlyFromRequest 是否是来至于request的直接回调
     */
    private fun onRequestNormalPermissionIndividuallyResult(permissions: Array<out String>?, grantResults: IntArray?, isDirectlyFromRequest:Boolean = false) {
        Log.d("PermissionsResult", "===========isDirectlyResult:$isDirectlyFromRequest=========")
        // If the builder or task is unset or the arrays differ in length, nothing is recorded and
        // finish is not called.
        if(checkForGC() && permissions != null && grantResults != null && permissions.size == grantResults.size){
            val permanentDeniedPermissions = mutableListOf<String>()
            for (index in permissions.indices){
                val permission = permissions[index]

                // 记录本次请求结果
                if(PermissionFilter.isPermissionRequested(permission) || shouldShowRequestPermissionRationale(permission) || TSDKPermission.isGranted(context, permission) || TSDKPermissionUtils.isHarmonyOs())
                    PermissionFilter.setGrantedResult(permission,grantResults[index])

                // A grant moves the permission into grantedPermissions and out of both denied
                // sets, undoing any earlier denial.
                if(grantResults[index] == PERMISSION_GRANTED){
                    // 被允许的权限
                    pb.grantedPermissions.add(permission)
                    pb.deniedPermissions.remove(permission)
                    pb.permanentDeniedPermissions.remove(permission)
                }else{
                    PermissionFilter.quarantine48Hours(permission)
                    // 申请的权限被拒绝
                    // 下面的shouldShowRequestPermissionRationale为true代表【表面上】被拒绝了，但是不是永久禁止
                    if(shouldShowRequestPermissionRationale(permission)){
                        pb.deniedPermissions.add(permission)
                    }else{
                        permanentDeniedPermissions.add(permissions[index])
                        pb.permanentDeniedPermissions.add(permission)
                        pb.deniedPermissions.remove(permission)
                    }
                }
            }

            // 按本地实际授权状态再次校验拒绝列表中的权限
            val deniedList = mutableListOf<String>().apply {
                // The sets are copied into a separate list so the loop below can remove entries
                // from pb.deniedPermissions while it iterates.
                addAll(pb.deniedPermissions)
                addAll(pb.permanentDeniedPermissions)
            }

            // A denied permission that the system now reports as granted is removed from
            // deniedPermissions and added to grantedPermissions.
            deniedList.forEach { deniedPermission ->
                if (TSDKPermission.isGranted(context, deniedPermission)){
                    pb.deniedPermissions.remove(deniedPermission)
                    pb.grantedPermissions.add(deniedPermission)
                }
            }

            // Reached for any mix of results; the builder's sets carry the outcome to the next
            // step.
            task.finish()
        }
    }


    /**
     * 普通权限请求结果处理
     */
    private fun onRequestNormalPermissionsResult(permissions: Array<out String>?, grantResults: IntArray?) {
        if(checkForGC() && permissions != null && grantResults != null && permissions.size == grantResults.size){
            pb.grantedPermissions.clear()
            // 该次返回的所有永久禁止列表
            val permanentDeniedPermissions = mutableListOf<String>()
            for (index in permissions.indices){

                val permission = permissions[index]
                if(grantResults[index] == PERMISSION_GRANTED){
                    // 被允许的权限
                    pb.grantedPermissions.add(permission)
                    pb.deniedPermissions.remove(permission)
                    pb.permanentDeniedPermissions.remove(permission)

                }else{
                    PermissionFilter.quarantine48Hours(permission)
                    // 申请的权限被拒绝
                    // 下面的shouldShowRequestPermissionRationale为true代表【表面上】被拒绝了，但是不是永久禁止
                    if(shouldShowRequestPermissionRationale(permission)){
                        pb.deniedPermissions.add(permission)
                    }else{
                        permanentDeniedPermissions.add(permissions[index])
                        pb.permanentDeniedPermissions.add(permission)
                        pb.deniedPermissions.remove(permission)
                    }
                }
            }

            // 按本地实际授权状态再次校验拒绝列表中的权限
            val deniedList = mutableListOf<String>().apply {
                addAll(pb.deniedPermissions)
                addAll(pb.permanentDeniedPermissions)
            }

            deniedList.forEach { deniedPermission ->
                if (TSDKPermission.isGranted(context, deniedPermission)){
                    pb.deniedPermissions.remove(deniedPermission)
                    pb.grantedPermissions.add(deniedPermission)
                }
            }

            // 如果全部权限申请结果都是允许，则直接走finish
            if(pb.grantedPermissions.size == pb.normalPermissions.size){
                task.finish()
                return
            }

            var finish = true

            if(pb.forwardToSettingsCallback != null && permanentDeniedPermissions.isNotEmpty()){
                // 回调永久拒绝的权限，引导去到本应用的设置页面
                finish = false
                pb.forwardToSettingsCallback!!.onForwardToSettings(task.forwardScope, ArrayList(pb.permanentDeniedPermissions))
            }
            // 已转发到设置且弹出过解释窗口时，不在此处结束任务
            if(finish || !pb.showDialogCalled) {
                task.finish()
            }
            pb.showDialogCalled = false
        }
    }


    /**
     * 处理后台定位授权结果
     */
    private fun onRequestBackgroundLocationPermissionResult() {
        // The outcome is taken from TSDKPermission.isGranted, not from the grantResults passed to
        // onRequestPermissionsResult.
        if (checkForGC()) {
            val permission = Manifest.permission.ACCESS_BACKGROUND_LOCATION
            if (TSDKPermission.isGranted(context, permission)) {
                pb.grantedPermissions.add(permission)
                pb.deniedPermissions.remove(permission)
                pb.permanentDeniedPermissions.remove(permission)

                task.finish()
            } else {
                PermissionFilter.quarantine48Hours(permission)

                var finish = true
                // True means the system would still prompt; the forward-to-settings callback is
                // invoked only when this is false.
                val permanentDenied = shouldShowRequestPermissionRationale(permission)
                if(pb.forwardToSettingsCallback != null && !permanentDenied){
                    finish = false
                    val permanentDeniedPermissions = arrayListOf<String>()
                    permanentDeniedPermissions.add(permission)
                    pb.forwardToSettingsCallback!!.onForwardToSettings(task.forwardScope, permanentDeniedPermissions)
                }

                // 已转发到设置且弹出过解释窗口时，不在此处结束任务
                if(!finish && pb.showDialogCalled) return

                // Skipped only when the callback was invoked and pb.showDialogCalled is true;
                // every other path finishes here.
                task.finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        if (checkForGC()) {
            // E.g. a value of ACTION_WRITE_SETTINGS_PERMISSION (3) re-checks
            // Settings.System.canWrite now that the user is back from the settings screen.
            when (currentRequestCode) {
                ACTION_MANAGE_OVERLAY_PERMISSION -> onRequestSystemAlertWindowPermissionResult()
                ACTION_WRITE_SETTINGS_PERMISSION -> onRequestWriteSettingsPermissionResult()
                FORWARD_TO_SETTINGS -> {
                    // Passes a copy of the builder's forwarded list, so the handler's updates to
                    // the builder's sets do not touch the list it loops over.
                    onNormalForwardSettingsResult(ArrayList(pb.forwardPermissions))
                }
                ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION -> onRequestManageExternalStoragePermissionResult()
            }
            // Reset so a later resume without a new settings launch does not run a handler a
            // second time.
            currentRequestCode = -1
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (checkForGC()) {
            // 先关闭对话框，再进行回收
            pb.currentDialog?.run {
                // 判断是否在展示中，如果是则关闭
                if (isShowing) dismiss()
            }
            // Recycling happens after the builder's current dialog has been dismissed.
            pb.recycleViewManager()
        }
    }

    /**
     * 从设置页返回后，按最新授权状态更新权限列表
     */
    private fun onNormalForwardSettingsResult(forwardPermissions: List<String>?) {
        // With a null list nothing is updated, but the task still finishes.
        forwardPermissions?.forEach { permission ->

            if (TSDKPermission.isGranted(context, permission)) {
                pb.grantedPermissions.add(permission)
                pb.permanentDeniedPermissions.remove(permission)
                pb.deniedPermissions.remove(permission)
            } else {
                // A permission still refused after visiting settings is stored as an ordinary
                // denial and removed from the permanent set.
                pb.deniedPermissions.add(permission)
                pb.grantedPermissions.remove(permission)
                pb.permanentDeniedPermissions.remove(permission)
            }
        }

        task.finish()
    }


    /**
     * 方法内多处调用 校验变量是否被初始化
     */
    private fun checkForGC(): Boolean {
        // Uses the lateinit isInitialized check; both must be set, because every handler uses pb
        // and task together.
        return this::pb.isInitialized && this::task.isInitialized
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
        // Saved after the launch so onResume can tell which settings screen the user is returning
        // from.
        currentRequestCode = requestCode
    }

    /**
     * Two code spaces: REQUEST_* values go to requestPermissions and are matched in
     * onRequestPermissionsResult, while the other values are stored in currentRequestCode and
     * matched only in onResume.
     */
    companion object {

        // 申请普通权限
        const val REQUEST_NORMAL_PERMISSION = 1

        // 申请后台定位权限
        const val REQUEST_BACKGROUND_LOCATION_PERMISSION = 2

        // 申请系统悬浮窗权限
        const val ACTION_MANAGE_OVERLAY_PERMISSION = 2

        // 申请系统设置修改权限
        const val ACTION_WRITE_SETTINGS_PERMISSION = 3

        // 申请系统管理外部存储权限
        const val ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION = 4

        // 强制跳转降级页面
        const val FORWARD_TO_SETTINGS = 1
    }
}
