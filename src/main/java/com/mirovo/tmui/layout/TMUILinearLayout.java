/*
 * A LinearLayout with no behavior of its own: each of its three constructors passes its arguments
 * to the matching framework constructor.
 */
package com.mirovo.tmui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TMUILinearLayout extends LinearLayout {

    public TMUILinearLayout(Context context) {
        super(context);
    }

    public TMUILinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TMUILinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
