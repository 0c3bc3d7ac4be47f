/*
 * Sets its typeface once in the constructor; both shorter constructors route into the
 * three-argument one, so that step runs for every instance.
 */
package com.mirovo.tmui.widget.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView in the medium weight of the system sans-serif face, standing for PingFang Medium.
 */
public class TMUIPingFangMediumTextView extends AppCompatTextView {

    public TMUIPingFangMediumTextView(Context context) {
        this(context, null);
    }

    public TMUIPingFangMediumTextView(Context context, AttributeSet attrs) {
        // Passing textViewStyle keeps the theme's default TextView style, just as a plain TextView
        // gets it.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TMUIPingFangMediumTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after the superclass has applied the XML attributes, so it replaces any fontFamily
        // or textStyle given there.
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}
