/*
 * A FrameLayout with no behavior of its own: each of its four constructors only passes its
 * arguments to the matching FrameLayout constructor, so it lays out children exactly as a
 * FrameLayout does.
 */
package com.lorvelia.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlayView extends FrameLayout {
 
    public PlayView(Context context) {
        super(context);
    }
    public PlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public PlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public PlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
