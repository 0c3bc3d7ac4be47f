/*
 * Converts the dp radius to pixels once, then installs an outline provider and turns on outline
 * clipping so the view's drawing follows that outline.
 */
package com.lorvelia.market.util;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.lorvelia.supreme.sdk.utils.TSDKDensityUtils;

public class ViewUtil {

    /**
     * Rounds the view's corners by radiusDp and clips its content to them.
     */
    public static void setViewRadius(View view, int radiusDp) {
        final int radius = TSDKDensityUtils.dip2px(radiusDp);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // The size is read on each outline query, so the rounding follows later resizes of
                // the view.
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }
}
