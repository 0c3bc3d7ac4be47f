/*
 * All constructors chain to the last, so views made in code or from XML end with one typeface.
 */
package com.mirovo.tmui.widget.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView in the regular weight of the system sans-serif face, standing for PingFang Regular.
 */
public class TMUIPingFangTextView extends AppCompatTextView {

    public TMUIPingFangTextView(Context context) {
        this(context, null);
    }

    public TMUIPingFangTextView(Context context, AttributeSet attrs) {
        // textViewStyle keeps the theme's usual text view style.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TMUIPingFangTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set after super, so it overrides any typeface from XML or style.
        setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }
}
