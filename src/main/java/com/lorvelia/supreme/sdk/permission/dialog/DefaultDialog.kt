/*
 * Builds a rounded white card in code: a message above a right-aligned row of buttons. The
 * positive button is always present. The negative button exists only when negativeText is
 * non-null; it defaults to the system cancel text, and passing null omits it. Without a message,
 * the text lists one line per permission group. The buttons get no listeners here;
 * TPermissionBuilder.showHandlePermissionDialog attaches them after showing the dialog.
 */
package com.lorvelia.supreme.sdk.permission.dialog

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.lorvelia.supreme.sdk.permission.R
import com.lorvelia.supreme.sdk.permission.getPermissionMapOnT
import com.lorvelia.supreme.sdk.utils.TSDKDensityUtils

/**
 * Rationale dialog for [permissions] with a positive and an optional negative button; the scopes
 * set what the buttons do. Without a message it lists what each permission group is used for.
 */
class DefaultDialog @JvmOverloads constructor(
    context: Context,
    val permissions: List<String>,
    message: String? = null,
    positiveText: String? = null,
    negativeText: String? = context.getString(android.R.string.cancel)
) : Dialog(context) {

    /**
     * Public so the builder can attach the click handler that requests again or opens settings.
     */
    val positiveButton: Button = Button(context)
    /**
     * Null when negativeText is null; the builder only attaches a listener when it exists.
     */
    val negativeButton: Button?

    init {
        val padding = TSDKDensityUtils.dip2px(20)
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding / 2)
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = TSDKDensityUtils.dip2px(12).toFloat()
            }
        }
        content.addView(TextView(context).apply {
            // An empty string is kept as the message; only null switches to the generated group
            // descriptions.
            text = message ?: describe(context)
            setTextColor(Color.BLACK)
            textSize = 15f
        })
        val buttons = LinearLayout(context).apply { gravity = Gravity.END }
        negativeButton = negativeText?.let { Button(context).apply { text = it } }
        negativeButton?.let { buttons.addView(it) }
        positiveButton.text = positiveText ?: context.getString(android.R.string.ok)
        buttons.addView(positiveButton)
        content.addView(buttons, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        setContentView(content)
        // The transparent window background lets the GradientDrawable's rounded corners show
        // instead of the dialog's default frame.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    private fun describe(context: Context): String {
        val appName = context.applicationInfo.loadLabel(context.packageManager).toString()
        // Maps each permission to its group, keeping unmapped names as they are, then drops
        // duplicates. For example, [READ_CONTACTS, WRITE_CONTACTS, CAMERA] becomes [CONTACTS,
        // CAMERA], giving two lines. CONTACTS has no SDK string, so its line comes from
        // groupLabel.
        return permissions.map { getPermissionMapOnT()[it] ?: it }.distinct().joinToString("\n") { group ->
            val res = when (group) {
                Manifest.permission_group.PHONE -> R.string.t_permission_description_phone
                Manifest.permission_group.CALENDAR -> R.string.t_permission_description_calendar
                Manifest.permission_group.CAMERA -> R.string.t_permission_description_camera
                Manifest.permission_group.LOCATION -> R.string.t_permission_description_location
                Manifest.permission_group.STORAGE -> R.string.t_permission_description_storage
                Manifest.permission_group.MICROPHONE -> R.string.t_permission_description_microphone
                Manifest.permission_group.NOTIFICATIONS -> R.string.t_permission_description_notification
                else -> 0
            }
            // The SDK strings take the app label as their format argument; 0 marks a group without
            // one.
            if (res != 0) context.getString(res, appName) else groupLabel(context, group)
        }
    }

    /**
     * getPermissionGroupInfo throws for names that are not permission groups (for example
     * SYSTEM_ALERT_WINDOW, kept as is at the mapping step). The raw name is then shown.
     */
    private fun groupLabel(context: Context, group: String): String = try {
        context.packageManager.getPermissionGroupInfo(group, 0).loadLabel(context.packageManager).toString()
    } catch (e: Exception) {
        group
    }
}
