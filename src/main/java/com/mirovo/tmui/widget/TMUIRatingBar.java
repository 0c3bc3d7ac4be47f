package com.mirovo.tmui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.RatingBar;

import androidx.appcompat.widget.AppCompatRatingBar;

import com.mirovo.tmui.R;
import com.mirovo.tmui.util.TMUIColorHelper;

/**
 * Rating bar whose listener receives the TMUIRatingBar itself and is also told about setRating
 * calls.
 */
public class TMUIRatingBar extends AppCompatRatingBar {

    public TMUIRatingBar(Context context) {
        this(context, null);
    }

    public TMUIRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ratingBarStyleSmall);
    }

    public TMUIRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    TMUIRatingBar.OnRatingBarChangeListener onRatingBarChangeListener;

    /**
     * Stores the typed listener and registers the internal adapter with the base class. Passing
     * null silences callbacks and leaves the adapter in place.
     */
    public void setOnRatingBarChangeListener(TMUIRatingBar.OnRatingBarChangeListener l) {
        this.onRatingBarChangeListener = l;
        this.setOnRatingBarChangeListener(forwardingListener);
    }

    /**
     * Calling this directly replaces the adapter, so the typed listener stops firing.
     */
    @Override
    @Deprecated
    public void setOnRatingBarChangeListener(RatingBar.OnRatingBarChangeListener listener) {
        super.setOnRatingBarChangeListener(listener);
    }

    @Override
    public void setRating(float rating) {
        // The base class notifies with fromUser false when the progress changes; an unchanged
        // value is notified here, so each call notifies once. The null check covers calls made
        // before field initializers run, such as from the superclass constructor.
        int progress = getProgress();
        super.setRating(rating);
        if (forwardingListener != null && getProgress() == progress) {
            forwardingListener.onRatingChanged(this, rating, false);
        }
    }

    @Override
    public void setProgressTintList(ColorStateList tint) {
        super.setProgressTintList(tint);
    }

    public void setProgressTintList(int color) {
        // The same color is passed for every slot, so the tint does not change with state.
        setProgressTintList(TMUIColorHelper.createColorStateList(getContext(), color, color, color));
    }

    @Override
    public void setSecondaryProgressTintList(ColorStateList tint) {
        super.setSecondaryProgressTintList(tint);
    }

    public void setSecondaryProgressTintList(int color) {
        setSecondaryProgressTintList(TMUIColorHelper.createColorStateList(getContext(), color, color, color));
    }

    /**
     * Forwards base-class callbacks to whichever typed listener is currently set.
     */
    RatingBar.OnRatingBarChangeListener forwardingListener = new RatingBar.OnRatingBarChangeListener() {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            if (onRatingBarChangeListener != null) {
                onRatingBarChangeListener.onRatingChanged(TMUIRatingBar.this, rating, fromUser);
            }
        }
    };

    public interface OnRatingBarChangeListener {
        /**
         * Notification that the rating has changed. Clients can use the
         * fromUser parameter to distinguish user-initiated changes from those
         * that occurred programmatically. This will not be called continuously
         * while the user is dragging, only when the user finalizes a rating by
         * lifting the touch.
         *
         * @param ratingBar The RatingBar whose rating has changed.
         * @param rating The current rating. This will be in the range
         *            0..numStars.
         * @param fromUser True if the rating change was initiated by a user's
         *            touch gesture or arrow key/horizontal trackbell movement.
         */
        public void onRatingChanged(TMUIRatingBar ratingBar, float rating, boolean fromUser);
    }
}
