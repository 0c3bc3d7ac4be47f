/*
 * Shows upload progress as a striped layer that slides in from the left, with a tip text giving
 * the percent, a retry notice or a done state. animMove reads the item's progress from
 * UploadProgressUtil, maps it to a horizontal offset of the moving layer, and either animates
 * there in 50 ms or jumps. It then reads again and stops once the value no longer changes. The
 * isAnim flag keeps one move in flight at a time. Once the tip reaches 100 percent, the registered
 * callback gets the item id three seconds later.
 */
package com.lorvelia.market.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvelia.market.R;
import com.lorvelia.market.util.UploadProgressUtil;
import com.zlw.main.recorderlib.utils.Logger;

public class ProgressColorAnimView extends FrameLayout {
    private FrameLayout moveLayout;
    private ProgressColorView progressColorView;
    /**
     * Pixel distance the moving layer is shifted left at 0 percent; at 100 percent the offset is
     * 0.
     */
    private int startPosition;

    /**
     * True while a move runs; animMove drops calls made meanwhile, and the animation's end
     * listener reads the progress again afterwards.
     */
    private boolean isAnim;
    /**
     * Last positive percent applied; -1 means none yet, so the first positive percent is always
     * applied.
     */
    private int lastPercent = -1;
    /**
     * Last offset applied. Offsets are clamped to at most 0, so the start value 1 never matches
     * and the first computed offset is always applied.
     */
    private int lastTranslationX = 1;
    private TextView tipView;
    private OnUploadCallback callback;
    /**
     * Pending done callback, kept so that a newer one can cancel and replace it.
     */
    private Runnable uploadOk;
    private String itemId;

    public interface OnUploadCallback {
        void onUploadOk(String id);
    }

    private void setTipOk() {
        Logger.e("ProgressColorAnimView", "bbc>> 100");
        tipView.setText(" 已上传");
        Drawable drawable = getResources().getDrawable(R.drawable.progress_upload_ok);
        tipView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    private void setTipContent(String id, int percent) {
        if (tipView != null) {
            // The retry wording is used while UploadProgressUtil reports a retry for this id.
            String tip = percent + "%" + (UploadProgressUtil.getInstance().isUploadRetry(id) ? " 网络超时重试中..." : " 上传中...");
            tipView.setText(tip);
            Logger.e("ProgressColorAnimView", "bbc>> id = [" + id + "], percent = [" + percent + "], tip = [" + tip + "], this = [" + this + "]");
            if (percent >= 100) {
                setTipOk();
                // The callback runs 3 seconds after the 100% tip is shown, with the id captured at
                // that call; a later 100% tip replaces a callback still pending, so it runs once.
                removeCallbacks(uploadOk);
                uploadOk = new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onUploadOk(id);
                        }
                    }
                };
                postDelayed(uploadOk, 3000);
            }
        }
    }

    public void setCallback(OnUploadCallback callback) {
        this.callback = callback;
    }

    public ProgressColorAnimView(Context context) {
        super(context);
    }

    public ProgressColorAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressColorAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ProgressColorAnimView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        initView(context);
        setOutline();
    }

    private void initView(Context context) {
        moveLayout = new FrameLayout(context);
        LayoutParams layoutParams = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(moveLayout, layoutParams);
        progressColorView = new ProgressColorView(context);
        progressColorView.setId(View.generateViewId());

        tipView = new TextView(context);
        tipView.setId(View.generateViewId());
        tipView.setPadding(23, -1, 23, 0);
        moveLayout.addView(progressColorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        moveLayout.addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        initTextView(context);
        initSize();
    }

    private void initTextView(Context context) {
        tipView.setTextColor(Color.WHITE);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        // Sets the starting tip text before any progress is known.
        setTipContent("", 0);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tipView.getLayoutParams();
        layoutParams.gravity = (Gravity.CENTER_VERTICAL | Gravity.END);
        // Returning false cancels the tip's next draw pass once; the listener removes itself
        // first, so later frames draw normally.
        tipView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                tipView.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
        tipView.setLayoutParams(layoutParams);
    }

    public void initSize() {
        // A fixed tip width of 300 gives a start offset of 722 - 300 = 422 pixels.
        int tipViewW = 300;
        setStartPosition(tipViewW);
    }

    private void setStartPosition(int tipViewSize) {
        startPosition = 722 - tipViewSize;
        // The layer starts shifted fully left, so the bar looks empty.
        moveLayout.setTranslationX(-startPosition);
    }

    public void initPercent(String itemId) {
        // A view bound to another item shows its progress even when it equals the last one's.
        lastPercent = -1;
        lastTranslationX = 1;
        // Jumps to the current progress without animating; later reads animate.
        animMove(itemId, false);
    }

    public void setPercent(String itemId) {
        animMove(itemId, true);
    }

    public int getPercent(String itemId, boolean animate) {
        // Reads the item's current progress percent from UploadProgressUtil.
        return UploadProgressUtil.getInstance().getCurrentProgress(itemId);
    }

    private void setOutline() {
        // Clips the whole bar to a rounded rectangle of its measured size, with the corner radius
        // set to its height.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int left = 0;
                int top = 0;
                int right = view.getMeasuredWidth();
                int h = view.getMeasuredHeight();
                int radius = h;
                outline.setRoundRect(new Rect(left, top, right, h), radius);
            }
        });
        setClipToOutline(true);
    }

    // Slides the progress layer toward the current upload percent, re-polling until it stops changing
    public void animMove(String itemId, boolean animate) {
        if (isAnim)
            return;
        this.itemId = itemId;
        isAnim = true;
        // A finished upload jumps straight to the end and shows the done tip.
        if (UploadProgressUtil.getInstance().isUploadDone(itemId)) {
            moveLayout.setTranslationX(0);
            setTipContent(itemId, 100);
            isAnim = false;
            return;
        }
        int percent = getPercent(itemId, false);
        // An unchanged percent ends the polling loop.
        if (lastPercent == percent) {
            isAnim = false;
            return;
        }
        // A zero or negative percent leaves the bar and lastPercent as they are; a percent below
        // the last one jumps back instead of animating.
        if (percent > 0) {
            if (lastPercent > percent)
                animate = false;
            lastPercent = percent;
        } else {
            isAnim = false;
            return;
        }
        // With startPosition 422, 50 percent gives 50 * 4.22 - 422 = -211 and 100 percent gives 0;
        // a percent above 100 would give a positive offset, which is clamped to 0 below.
        float percentL = (percent * (startPosition * 0.01f) - startPosition);
        int translationX = (int) percentL;
        if(translationX>0){
            translationX = 0;
        }

        // Percents that truncate to the same pixel offset end the loop without moving.
        if (lastTranslationX == translationX) {
            isAnim = false;
            return;
        }
        lastTranslationX = translationX;
        if (animate) {
            // Animates for 50 ms; on end it clears the flag and calls animMove again to pick up
            // newer progress.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(moveLayout, "translationX", translationX);
            objectAnimator.setDuration(50);
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    isAnim = false;
                    getPercent(ProgressColorAnimView.this.itemId, true);
                    animMove(ProgressColorAnimView.this.itemId, true);
                }
            });
            objectAnimator.start();
        } else {
            // The flag is cleared before the immediate second read so that call is not dropped; it
            // returns early unless the progress changed meanwhile.
            isAnim = false;
            moveLayout.setTranslationX(translationX);
            animMove(this.itemId, true);
        }
        // At 100 percent this also schedules the done callback.
        setTipContent(itemId, percent);
    }

}
