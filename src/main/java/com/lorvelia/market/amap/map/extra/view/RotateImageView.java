/*
 * Image view that jumps to a pixel offset with locate and turns to a heading with rotate.
 */
package com.lorvelia.market.amap.map.extra.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RotateImageView extends AppCompatImageView {
    public RotateImageView(Context context) {
        this(context, null);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * locate
     */
    public void locate(Point p){
        // Zero-duration animators apply the offsets at once, using the Point's x and y as
        // translation in pixels.
        ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), p.y).setDuration(0).start();
        ObjectAnimator.ofFloat(this, "translationX", getTranslationX(), p.x).setDuration(0).start();
    }

    /**
     * 旋转用的动画
     */
    public void rotate(float degrees) {
        // The angle is negated, so rotate(90) turns the image to 90 degrees counterclockwise over
        // 100 ms, starting from its current rotation.
        ObjectAnimator.ofFloat(this, "rotation", getRotation(), -degrees).setDuration(100).start();
    }
}
