/*
 * Image view that plays a short hop: jump raises it to an 80-pixel upward offset over 400 ms, then
 * a callback posted for 500 ms later animates it back to zero offset.
 */
package com.lorvelia.market.amap.map.extra.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class JumpImageView extends AppCompatImageView {
    public JumpImageView(Context context) {
        this(context, null);
    }

    public JumpImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * jump
     */
    public void jump(){
        translateUp();
        // Handler() binds to the calling thread's Looper, so jump must run on the main thread; the
        // 500 ms delay lets the 400 ms rise finish before the fall starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                translateDown();
            }
        }, 500);
    }

    private void translateUp(){
        float y = getTranslationY();
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", y, -80);
        animator.setDuration(400);
        animator.start();
    }

    private void translateDown(){
        float y = getTranslationY();
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", y, 0);
        animator.setDuration(400);
        animator.start();
    }
}
