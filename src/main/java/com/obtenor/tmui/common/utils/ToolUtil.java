package com.obtenor.tmui.common.utils;

import android.content.Context;

public class ToolUtil {

    /**
     * dp to px with the context's density, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
