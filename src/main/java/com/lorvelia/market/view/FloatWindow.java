/*
 * The constructor builds the icon view and its tap handler once. add() attaches it to the window
 * manager and sets the added flag. remove() detaches it only while that flag is set, so each add
 * has at most one matching remove. setHidden only changes visibility, so a hidden window stays
 * attached.
 */
package com.lorvelia.market.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * A small floating window over other apps showing the app icon; tapping it brings the app back.
 * It needs the "draw over other apps" permission; without it add() shows nothing.
 */
public class FloatWindow {

    private final Context context;
    private final WindowManager windowManager;
    private final ImageView view;
    private boolean added;

    public FloatWindow(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.view = new ImageView(context);
        view.setImageResource(context.getApplicationInfo().icon);
        view.setOnClickListener(v -> {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The context may not be an activity, so the launch needs FLAG_ACTIVITY_NEW_TASK. A
            // package with no launch intent makes the tap do nothing.
            if (launch != null) context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });
    }

    public void add() {
        // Returns without change when the view is already attached. It also returns when overlay
        // permission is missing on Android 6.0 and later; older versions are not checked.
        if (added || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context))) return;
        // The window is a 48dp square, e.g. 144px at density 3.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        // On Android 8.0 and later apps must use TYPE_APPLICATION_OVERLAY instead of TYPE_PHONE.
        // FLAG_NOT_FOCUSABLE leaves key input to whatever is underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        windowManager.addView(view, params);
        added = true;
    }

    /** @param isHidden true hides the window, false shows it */
    public void setHidden(boolean isHidden) {
        view.setVisibility(isHidden ? View.GONE : View.VISIBLE);
    }

    public void remove() {
        if (added) {
            windowManager.removeView(view);
            added = false;
        }
    }
}
