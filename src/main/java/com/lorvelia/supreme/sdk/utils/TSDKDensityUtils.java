package com.lorvelia.supreme.sdk.utils;

import android.content.res.Resources;

public class TSDKDensityUtils {

    /**
     * dp to px, rounded to the nearest pixel, with the app's display density.
     */
    public static int dip2px(int dp) {
        return (int) (dp * density() + 0.5f);
    }

    static float density() {
        return (TSDKAppUtils.getApp() != null ? TSDKAppUtils.getApp().getResources() : Resources.getSystem())
                .getDisplayMetrics().density;
    }
}
