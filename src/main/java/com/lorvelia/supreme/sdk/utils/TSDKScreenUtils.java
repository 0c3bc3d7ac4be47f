/*
 * Reports the display width in pixels from the window manager's real display size, falling back to
 * the app's display metrics when no window manager is returned.
 */
package com.lorvelia.supreme.sdk.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class TSDKScreenUtils {

    /**
     * The screen width in pixels.
     */
    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) TSDKAppUtils.getApp().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return TSDKAppUtils.getApp().getResources().getDisplayMetrics().widthPixels;
        }
        Point point = new Point();
        // getRealSize includes the areas taken by system bars.
        wm.getDefaultDisplay().getRealSize(point);
        return point.x;
    }
}
