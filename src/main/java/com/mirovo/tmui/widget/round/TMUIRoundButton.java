/*
 * Every background setter writes into one GradientDrawable and installs it as the background,
 * while onSizeChanged recomputes the radius from the height as long as cornerRadius is negative.
 */
package com.mirovo.tmui.widget.round;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

/**
 * Text button on a rounded background with an optional stroke. Until a corner radius is set the
 * ends are fully rounded (half the height). A background given in XML stays until a setter here is
 * called.
 */
public class TMUIRoundButton extends AppCompatTextView {

    private final GradientDrawable roundDrawable = new GradientDrawable();
    /**
     * -1 marks automatic rounding; any non-negative value passed to setCornerRadius turns that
     * off.
     */
    private int cornerRadius = -1;

    public TMUIRoundButton(Context context) {
        this(context, null);
    }

    public TMUIRoundButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TMUIRoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Top-start is the TextView default, so only a view without another gravity is centered; a
        // gravity of exactly top|start set in XML is centered as well.
        if (getGravity() == (Gravity.TOP | Gravity.START)) {
            setGravity(Gravity.CENTER);
        }
        if (getBackground() == null) {
            setBackground(roundDrawable);
        }
    }

    public void setBackgroundColorResource(@ColorRes int colorRes) {
        roundDrawable.setColor(ContextCompat.getColorStateList(getContext(), colorRes));
        setBackground(roundDrawable);
    }

    public void setStrokeData(int width, @ColorInt int color) {
        roundDrawable.setStroke(width, color);
        setBackground(roundDrawable);
    }

    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        roundDrawable.setCornerRadius(radius);
        setBackground(roundDrawable);
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (cornerRadius < 0) {
            // For a button 96 px tall the radius becomes 48, which gives semicircular ends; each
            // size change recomputes it.
            roundDrawable.setCornerRadius(h / 2f);
        }
    }
}
