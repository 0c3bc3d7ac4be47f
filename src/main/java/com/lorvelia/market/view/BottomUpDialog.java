package com.lorvelia.market.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * A dialog showing the given content view at the given gravity (e.g. Gravity.BOTTOM or CENTER) on a
 * transparent window; each time it shows, the content slides up from below.
 */
public class BottomUpDialog extends Dialog {

    private final View contentView;
    private final int gravity;

    public BottomUpDialog(Context context, View contentView, int gravity) {
        super(context);
        this.contentView = contentView;
        this.gravity = gravity;
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        Window window = getWindow();
        if (window != null) {
            // Centered content keeps a 20dp margin at the sides; bottom content spans the width.
            int inset = gravity == Gravity.BOTTOM ? 0 : (int) (20 * getContext().getResources().getDisplayMetrics().density);
            window.setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), inset, 0, inset, 0));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(gravity);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        TranslateAnimation slideUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        slideUp.setDuration(250);
        contentView.startAnimation(slideUp);
    }
}
