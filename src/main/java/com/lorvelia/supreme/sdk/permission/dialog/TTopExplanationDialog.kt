/*
 * Shows a dialog pinned to the top of the screen that explains why a runtime permission is being
 * requested. onCreate inflates the binding, fills the text from getDescription, then calls
 * setupWindow to size and anchor the window. getDescription looks the permission up in the map
 * from getPermissionMapOnR and formats a per-group string resource with the app name. If the group
 * has no preset text, it resolves the group through getPermissionGroupStr, which picks a source by
 * SDK level, and uses the system's label for that group.
 */
package com.lorvelia.supreme.sdk.permission.dialog

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.PermissionGroupInfo
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import com.lorvelia.supreme.sdk.permission.databinding.TPermissionTopDialogLayoutBinding
import com.lorvelia.supreme.sdk.permission.getPermissionMapOnQ
import com.lorvelia.supreme.sdk.permission.getPermissionMapOnR
import com.lorvelia.supreme.sdk.utils.TSDKDensityUtils

class TTopExplanationDialog(context: Context, val permission: String) :  Dialog(context){

    /**
     * Assigned only in onCreate, so reading it before the dialog is created throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: TPermissionTopDialogLayoutBinding


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TPermissionTopDialogLayoutBinding.inflate(layoutInflater)

        setContentView(binding.root)

        binding.tvContent.text = getDescription(permission)

        // 设置对话框布局

       setupWindow()
    }

    /**
     * Runs after setContentView in onCreate, once the dialog's window exists.
     */
    private fun setupWindow() {
        // 设置对话框的宽度和高度

         //获取屏幕高度和宽度
        val height = context.resources.displayMetrics.heightPixels
        val width = context.resources.displayMetrics.widthPixels


        // 获取窗口参数并设置宽度和高度
        window?.let {
            // The attributes are edited and then assigned back, because the window applies new
            // layout values only on that assignment.
            val layoutParams = it.attributes
            it.setGravity(Gravity.TOP)
            // The width is the full screen width in pixels, e.g. 1080, and the height is 100
            // passed through TSDKDensityUtils.dip2px.
            layoutParams.width = width
            layoutParams.height = TSDKDensityUtils.dip2px(100)
            it.attributes = layoutParams
        }
    }

    @SuppressLint("StringFormatInvalid", "StringFormatMatches")
    private fun getDescription(perm: String): String {
        // This requires the application label to be a string resource, because getString throws
        // Resources.NotFoundException when labelRes is 0.
        val appName  = context.resources.getString(context.applicationInfo.labelRes)
        // The R-level map is used here on every SDK level; getPermissionGroupStr only chooses by
        // version in the fallback path.
        val permissionGroup: String? = getPermissionMapOnR()[perm]
        if (permissionGroup != null) {
            // Six groups have preset texts; any other group, or a permission missing from the map,
            // falls through to the system label.
            when (permissionGroup) {
                Manifest.permission_group.PHONE -> {
                    // The app name is the only format argument, so it fills the resource's
                    // placeholder.
                    return java.lang.String.format(
                        context.getString(com.lorvelia.supreme.sdk.permission.R.string.t_permission_description_phone),
                        appName

                    )
                }
                Manifest.permission_group.CALENDAR -> {
                    return java.lang.String.format(
                        context.getString(com.lorvelia.supreme.sdk.permission.R.string.t_permission_description_calendar),
                        appName

                    )
                }
                Manifest.permission_group.CAMERA -> {
                    return java.lang.String.format(
                        context.getString(com.lorvelia.supreme.sdk.permission.R.string.t_permission_description_camera),
                        appName

                    )
                }
                Manifest.permission_group.LOCATION -> {
                    return java.lang.String.format(
                        context.getString(com.lorvelia.supreme.sdk.permission.R.string.t_permission_description_location),
                        appName

                    )
                }
                Manifest.permission_group.STORAGE -> {
                    return java.lang.String.format(
                        context.getString(com.lorvelia.supreme.sdk.permission.R.string.t_permission_description_storage),
                        appName

                    )
                }

                Manifest.permission_group.MICROPHONE -> {
                    return java.lang.String.format(

                        context.getString(com.lorvelia.supreme.sdk.permission.R.string.t_permission_description_microphone),
                        appName

                    )
                }
            }
        }

        // 没有预设描述时，使用系统的权限组名称
        val packageManager = context.packageManager
        // A permission whose group cannot be resolved yields an empty description.
        val permissionGroupStr: String = this.getPermissionGroupStr(perm) ?: return ""
        var permissionGroupInfo: PermissionGroupInfo
        // getPermissionGroupInfo throws NameNotFoundException for an unknown group name, and this
        // method does not catch it.
        permissionGroupInfo = packageManager.getPermissionGroupInfo(permissionGroupStr, 0)
        var label: String= context.getString(permissionGroupInfo.labelRes)
        // For example, an app label "Notes" and a group label "Contacts" give "Notes", the fixed
        // phrase, then "Contacts".
        return "$appName" + "想请求权限" + label
    }

    /**
     * Below Q the group comes from the system PermissionInfo; an unknown permission prints its
     * stack trace and returns null. Q uses its own map, and every later level uses the R map.
     */
    private fun getPermissionGroupStr(perm: String): String? {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                context.packageManager.getPermissionInfo(perm, 0).group
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                null
            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            getPermissionMapOnQ()[perm]
        } else {
            getPermissionMapOnR()[perm]
        }
    }
}
