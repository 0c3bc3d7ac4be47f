package com.mirovo.tmui.util;

import android.content.Context;
import android.content.res.ColorStateList;

public class TMUIColorHelper {

    /**
     * A ColorStateList of color ints: pressed, disabled, and normal for every other state.
     */
    public static ColorStateList createColorStateList(Context context, int normal, int pressed, int disabled) {
        return new ColorStateList(
                new int[][]{
                        {android.R.attr.state_pressed},
                        {-android.R.attr.state_enabled},
                        {}
                },
                new int[]{pressed, disabled, normal});
    }
}
