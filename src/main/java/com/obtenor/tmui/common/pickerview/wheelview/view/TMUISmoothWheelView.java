package com.obtenor.tmui.common.pickerview.wheelview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.obtenor.tmui.common.pickerview.wheelview.adapter.WheelAdapter;
import com.obtenor.tmui.common.pickerview.wheelview.listener.OnItemSelectedListener;

/**
 * A vertical wheel of items: the item in the centre band between the two dividers is the current
 * one. It scrolls by drag and fling, or by a tap on an item, and always comes to rest on an item,
 * then reports it to the OnItemSelectedListener. setCurrentItem moves it silently.
 */
public class TMUISmoothWheelView extends View {

    public enum DividerType {
        /** Dividers across the whole width. */
        FILL,
        /** Dividers as wide as the current item's text plus a margin. */
        WRAP
    }

    private static final int SNAP_DURATION = 200;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private boolean cyclic = true;
    private int itemHeight;
    private int itemsVisible = 7;
    private int textColorCenter = 0xFF2A2A2A;
    private int textColorOut = 0xFFA8A8A8;
    private DividerType dividerType = DividerType.FILL;
    private boolean alphaGradient;
    /** Options-picker flags of the picker API; this wheel draws no labels, so they change nothing. */
    private boolean isOptions;
    private boolean centerLabel = true;

    /** Distance in px from item 0 to the item in the centre. */
    private int scrollOffset;
    /** True while a fling or snap animation runs on the scroller. */
    private boolean animating;

    public TMUISmoothWheelView(Context context) {
        this(context, null);
    }

    public TMUISmoothWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TMUISmoothWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(18);
        setItemHeight(44);
        dividerPaint.setColor(0xFFD5D5D5);
        dividerPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density / 2));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                animating = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollOffset = clamp(scrollOffset + Math.round(distanceY));
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                scroller.fling(0, scrollOffset, 0, (int) -velocityY, 0, 0, minOffset(), maxOffset());
                startAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int tapped = Math.round((scrollOffset + e.getY() - getHeight() / 2f) / itemHeight);
                int target = clamp(tapped * itemHeight);
                scroller.startScroll(0, scrollOffset, 0, target - scrollOffset, SNAP_DURATION);
                startAnimation();
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        scrollOffset = clamp(scrollOffset);
        requestLayout();
        invalidate();
    }

    /**
     * hasAnim is accepted for the picker API; the wheel shows the new items at once.
     */
    public void setAdapter(WheelAdapter adapter, boolean hasAnim) {
        setAdapter(adapter);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public int getCurrentItem() {
        int count = count();
        if (count == 0) {
            return 0;
        }
        int index = Math.round(scrollOffset / (float) itemHeight);
        return cyclic ? Math.floorMod(index, count) : Math.max(0, Math.min(index, count - 1));
    }

    /**
     * Moves to the item without animation and without calling the listener. Indexes beyond the
     * items are clamped to the last one; a wheel without items yet keeps the index for the
     * adapter set next, which clamps it to its own items.
     */
    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        animating = false;
        int count = count();
        scrollOffset = Math.max(0, count == 0 ? index : Math.min(index, count - 1)) * itemHeight;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        scrollOffset = clamp(getCurrentItem() * itemHeight);
        invalidate();
    }

    public void setIsOptions(boolean isOptions) {
        this.isOptions = isOptions;
    }

    public void isCenterLabel(boolean centerLabel) {
        this.centerLabel = centerLabel;
    }

    /** Text size in sp. */
    public void setTextSize(float size) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        invalidate();
    }

    /** Row height in dp. */
    public void setItemHeight(float height) {
        int current = itemHeight > 0 ? getCurrentItem() : 0;
        itemHeight = Math.max(1, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics())));
        scrollOffset = current * itemHeight;
        requestLayout();
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    public void setDividerType(DividerType dividerType) {
        this.dividerType = dividerType;
        invalidate();
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
        invalidate();
    }

    public void setTextColorOut(int color) {
        textColorOut = color;
        invalidate();
    }

    /** Fades the items outside the centre band with their distance from it. */
    public void setAlphaGradient(boolean alphaGradient) {
        this.alphaGradient = alphaGradient;
        invalidate();
    }

    /** Rows shown at once; an even count is raised to the next odd one. */
    public void setItemsVisibleCount(int count) {
        itemsVisible = count % 2 == 0 ? count + 1 : count;
        requestLayout();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int minOffset() {
        return cyclic ? Integer.MIN_VALUE / 2 : 0;
    }

    private int maxOffset() {
        return cyclic ? Integer.MAX_VALUE / 2 : Math.max(0, count() - 1) * itemHeight;
    }

    private int clamp(int offset) {
        return Math.max(minOffset(), Math.min(offset, maxOffset()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (count() == 0) {
            return false;
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !animating) {
            settle();
        }
        return true;
    }

    /**
     * Snaps to the nearest item, or, when already on it, reports it to the listener.
     */
    private void settle() {
        int target = clamp(Math.round(scrollOffset / (float) itemHeight) * itemHeight);
        if (target != scrollOffset) {
            scroller.startScroll(0, scrollOffset, 0, target - scrollOffset, SNAP_DURATION);
            startAnimation();
            return;
        }
        invalidate();
        if (onItemSelectedListener != null) {
            int selected = getCurrentItem();
            post(() -> onItemSelectedListener.onItemSelected(selected));
        }
    }

    /**
     * Starts stepping the scroller's fling or snap, one step per animation frame.
     */
    private void startAnimation() {
        animating = true;
        removeCallbacks(animationStep);
        postOnAnimation(animationStep);
    }

    private final Runnable animationStep = new Runnable() {
        @Override
        public void run() {
            if (!animating) {
                return;
            }
            if (scroller.computeScrollOffset()) {
                scrollOffset = clamp(scroller.getCurrY());
                invalidate();
                postOnAnimation(this);
            } else {
                animating = false;
                settle();
            }
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * itemsVisible, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float top = (height - itemHeight) / 2f;
        float bottom = top + itemHeight;

        // Items are drawn three times, each clipped to one band, so an item crossing a divider
        // changes colour exactly at the line.
        canvas.save();
        canvas.clipRect(0, 0, width, top);
        drawItems(canvas, textColorOut, true);
        canvas.restore();
        canvas.save();
        canvas.clipRect(0, bottom, width, height);
        drawItems(canvas, textColorOut, true);
        canvas.restore();
        canvas.save();
        canvas.clipRect(0, top, width, bottom);
        drawItems(canvas, textColorCenter, false);
        canvas.restore();

        float left = 0;
        float right = width;
        if (dividerType == DividerType.WRAP && count() > 0) {
            float half = textPaint.measureText(text(getCurrentItem())) / 2f + itemHeight / 2f;
            left = Math.max(0, width / 2f - half);
            right = Math.min(width, width / 2f + half);
        }
        canvas.drawLine(left, top, right, top, dividerPaint);
        canvas.drawLine(left, bottom, right, bottom, dividerPaint);
    }

    private void drawItems(Canvas canvas, int color, boolean fade) {
        int count = count();
        if (count == 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baselineShift = -(metrics.ascent + metrics.descent) / 2f;
        int first = Math.floorDiv(scrollOffset, itemHeight);
        int half = getHeight() / itemHeight / 2 + 2;
        for (int i = first - half; i <= first + half; i++) {
            int index = cyclic ? Math.floorMod(i, count) : i;
            if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + (float) i * itemHeight - scrollOffset;
            textPaint.setColor(color);
            if (fade && alphaGradient) {
                float ratio = Math.min(1f, Math.abs(y - centerY) / Math.max(1f, centerY));
                textPaint.setAlpha((int) (255 * Math.max(0.15f, 1f - ratio)));
            }
            canvas.drawText(text(index), getWidth() / 2f, y + baselineShift, textPaint);
        }
    }

    private String text(int index) {
        Object item = adapter.getItem(index);
        return item == null ? "" : item.toString();
    }
}
