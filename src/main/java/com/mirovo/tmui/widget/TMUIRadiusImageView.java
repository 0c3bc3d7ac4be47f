/*
 * An AppCompatImageView that adds no drawing or state; each constructor forwards to the matching
 * superclass constructor, so it behaves like the plain view.
 */
package com.mirovo.tmui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class TMUIRadiusImageView extends AppCompatImageView {

    public TMUIRadiusImageView(Context context) {
        super(context);
    }

    public TMUIRadiusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TMUIRadiusImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
