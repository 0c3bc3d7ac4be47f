/*
 * Shows a top-of-screen banner explaining a permission by adding a view straight to the current
 * activity's WindowManager and sliding it with translationY animators. show inflates the view
 * once, fills its text, adds it to the window manager and starts the enter animator. hide clears
 * isShow and starts the exit animator, whose end removes the view and drops the window manager.
 * The view and both animators are created once and reused on every later call. isShow is set when
 * the enter animation starts and cleared by hide, and it stops a second show from adding the view
 * twice. show and hide are synchronized on the instance.
 */
package com.lorvelia.supreme.sdk.permission.dialog

import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.PermissionGroupInfo
import android.graphics.PixelFormat
import android.graphics.Point
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.lorvelia.supreme.sdk.permission.R
import com.lorvelia.supreme.sdk.permission.getPermissionMapOnQ
import com.lorvelia.supreme.sdk.permission.getPermissionMapOnR
import com.lorvelia.supreme.sdk.permission.getPermissionMapOnT
import java.lang.ref.SoftReference

class TopExplanationViewManager {
    /**
     * The handler runs on the main looper, and the animator listeners use it only to clear any
     * pending callbacks.
     */
    private val mHandler by lazy {
        Handler(Looper.getMainLooper())
    }

    private var isShow: Boolean = false
    /**
     * A duration of 0 makes each animator jump straight to its end value.
     */
    private var mAnimationTime: Long = 0
    /**
     * With 0 here, the window y is 0 and the enter animation starts at translationY 0.
     */
    private var mNotifyTranslationY = 0
    /**
     * This value serves twice: it is subtracted from the window width, and it is the translationY
     * the banner settles at after entering.
     */
    private var mNotifyMargin = 50
    /**
     * The activity is held softly, so the reference can be cleared; initWindowManager then returns
     * without adding the view.
     */
    private var mCurActivityRef: SoftReference<Activity>? = null

    private var mRootView: View? = null
    private var mTvDescription: TextView? = null

    private var mAnimatorYEnter: ObjectAnimator? = null
    private var mAnimatorYExit: ObjectAnimator? = null
    private var mWindowManager: WindowManager? = null

    /**
     * The activity reference is replaced on every call, but the view is inflated only the first
     * time. An inflation failure leaves mRootView null, and show then returns early.
     */
    private fun initView(activity: Activity) {
        mCurActivityRef = SoftReference(activity)
        if (mRootView == null) {
            try {
                mRootView =
                    LayoutInflater.from(mCurActivityRef!!.get()).inflate(R.layout.t_permission_top_view_layout, null)
                mTvDescription = mRootView!!.findViewById(R.id.tv_content)
                // The listener only logs, but setting it makes the banner clickable, so taps on it
                // are consumed.
                mRootView!!.setOnClickListener {
                    Log.d("TopExplanation", "====Click====")
                }
            } catch (e: Exception) {

            }

        }
    }


    @Synchronized
    fun show(activity: Activity, permission: String) {
        Log.d("PermissionsResult", "===========show=========")
        initView(activity)
        Log.d("Top>>>", "show>>>isShow===$isShow")
        // While the banner is showing, a second show returns here, so the text still shows the
        // first permission.
        if (isShow || mRootView == null) {
            return
        }

        // A hide whose exit animation is still running is ended first, so its end removes the view
        // before it is attached again.
        mAnimatorYExit?.let { if (it.isRunning) it.end() }
        // The text, the window and the animation follow in this order, so the view is filled
        // before it is attached and attached before it is animated.
        initData(activity, permission)
        initWindowManager()
        animatorYEnter()
    }

    @Synchronized
    fun hide() {
        Log.d("PermissionsResult", "===========hide=========")
        // isShow is cleared before the exit animation starts, so a show right after hide passes
        // the guard.
        if (isShow && mRootView != null) {
            // resetData only clears the flag and logs; it does not touch the view.
            resetData()
            animatorYExit()
        }
    }

    /**
     * initData is called with the activity as context, so the app name and strings come from that
     * activity's resources.
     */
    private fun initData(context: Context, permission: String) {
        val tv: TextView? = mRootView?.findViewById(R.id.tv_content)
        tv?.text = getDescription(context, permission)
    }

    private fun initWindowManager() {
        try {
            val curActivity =
                if (mCurActivityRef == null) null else mCurActivityRef!!.get() ?: return
            var systemService: Any? = null
            if (curActivity != null) {
                systemService = curActivity.getSystemService(Context.WINDOW_SERVICE)
            }
            if (systemService !is WindowManager) {
                return
            }
            mWindowManager = systemService
            val windowManager: WindowManager? = mWindowManager
            if (windowManager != null) {
                val params = WindowManager.LayoutParams().apply {
                    // Not focusable leaves key input with the activity. Not touch-modal lets
                    // touches outside the banner reach the windows behind it.
                    flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
                    gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL

                    format = PixelFormat.RGBA_8888
                    x = 0
                    y = -mNotifyTranslationY
                    val point = Point()
                    windowManager.defaultDisplay.getSize(point)
                    windowManager.defaultDisplay.getSize(point)
                    // The width is the shorter screen side minus the margin, e.g. 1080x2400 gives
                    // 1030 px. It is the same in portrait and landscape.
                    width = (if (point.x > point.y) point.y else point.x) - mNotifyMargin
                    // This format replaces RGBA_8888 set above.
                    height = WindowManager.LayoutParams.WRAP_CONTENT
                    format = PixelFormat.TRANSPARENT
                }

                // Any exception from addView is caught by the surrounding try and ignored.
                windowManager.addView(mRootView, params)
            }
        } catch (e: Exception) {
        }

    }

    /**
     * The animator is bound to mRootView on first use. That view is never replaced, so reusing the
     * animator stays valid.
     */
    private fun animatorYEnter() {
        if (mAnimatorYEnter == null) {
            // The banner goes from -mNotifyTranslationY to mNotifyMargin, which with the current
            // fields is 0 to 50 px.
            mAnimatorYEnter =
                ObjectAnimator.ofFloat(mRootView, "translationY", (-mNotifyTranslationY).toFloat(), mNotifyMargin.toFloat())
                    .apply {
                        duration = mAnimationTime
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animation: Animator) {
                            }

                            override fun onAnimationEnd(animation: Animator) {
                                Log.d("Top>>>", "Enter>>>onAnimationEnd")

                                // Pending callbacks are cleared only if no hide has run since the
                                // animation started.
                                if (isShow) {
                                    mHandler.removeCallbacksAndMessages(null)
                                }
                            }

                            override fun onAnimationCancel(animation: Animator) {
                            }

                            override fun onAnimationStart(animation: Animator) {
                                // Showing begins at animation start, not when show() is called.
                                isShow = true
                                mRootView?.visibility = View.VISIBLE
                                Log.d("Top>>>", "Enter>>>onAnimationStart")

                            }
                        })
                    }
        }
        mAnimatorYEnter?.let {
            // A running animation is left alone rather than restarted.
            if (!it.isRunning) it.start()
        }

    }

    private fun animatorYExit() {
        if (mAnimatorYExit == null) {
            mAnimatorYExit =
                ObjectAnimator.ofFloat(mRootView, "translationY", mNotifyMargin.toFloat(), (-mNotifyTranslationY).toFloat())
                    .apply {
                        duration = mAnimationTime
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animation: Animator) {
                            }

                            override fun onAnimationEnd(animation: Animator) {
                                Log.d("Top>>>", "Exit>>>onAnimationEnd")
                                mHandler.removeCallbacksAndMessages(null)
                                try {
                                    mRootView?.visibility = View.GONE
                                    // The view is removed only here, at the end of the exit
                                    // animation. Clearing mWindowManager makes the next show look
                                    // it up again from the activity. A failed removal, such as for
                                    // a view that was never attached, is ignored.
                                    mWindowManager?.removeView(mRootView)
                                    mWindowManager = null
                                } catch (e: Exception) {
                                }
                            }

                            override fun onAnimationCancel(animation: Animator) {
                            }

                            override fun onAnimationStart(animation: Animator) {

                                Log.d("Top>>>", "Exit>>>onAnimationEnd")
                            }
                        })
                    }
        }
        mAnimatorYExit?.let {
            if (!it.isRunning) it.start()
        }
    }

    /**
     * This changes only the flag; view and window cleanup wait for the exit animation's end.
     */
    private fun resetData() {
        isShow = false

        Log.d("PermissionsResult", "===========resetData=========")
    }

    @SuppressLint("StringFormatInvalid", "StringFormatMatches")
    private fun getDescription(context: Context, perm: String): String {
        val appName  = context.resources.getString(context.applicationInfo.labelRes)
        val permissionGroup: String? = getPermissionMapOnT()[perm]
        if (permissionGroup != null) {
            when (permissionGroup) {
                Manifest.permission_group.PHONE -> {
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
                Manifest.permission_group.NOTIFICATIONS -> {
                    return java.lang.String.format(
                        context.getString(com.lorvelia.supreme.sdk.permission.R.string.t_permission_description_notification),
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
        // An unresolved group gives an empty description. An unknown group name makes
        // getPermissionGroupInfo below throw, and the exception propagates to show.
        val permissionGroupStr: String = this.getPermissionGroupStr(context, perm) ?: return ""
        var permissionGroupInfo: PermissionGroupInfo
        permissionGroupInfo = packageManager.getPermissionGroupInfo(permissionGroupStr, 0)
        var label: String= context.getString(permissionGroupInfo.labelRes)
        return "$appName" + "想请求权限" + label
    }

    /**
     * R and every later level both read the R map; the T map is used only by getDescription.
     */
    private fun getPermissionGroupStr(context: Context, perm: String): String? {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                context.packageManager.getPermissionInfo(perm, 0).group
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                null
            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            getPermissionMapOnQ()[perm]
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
            getPermissionMapOnR()[perm]
        } else {
            getPermissionMapOnR()[perm]
        }
    }



}
