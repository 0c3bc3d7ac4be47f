/*
 * Measuring and layout apply the same fit rule: add each visible child's width, plus the gap
 * before it, until the next child would pass the inner width. onMeasure sizes the group to the
 * children that fit and the tallest of them. onLayout places those children and shrinks every
 * later one to an empty rect.
 */
package com.lorvelia.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right in one row, 4dp apart and centred vertically. From the
 * first child that does not fit, the rest are not shown.
 */
public class SingleLineFlowLayout extends ViewGroup {
    /**
     * 4dp in pixels, rounded, e.g. 11 at density 2.75.
     */
    private final int gap;

    public SingleLineFlowLayout(Context context) {
        this(context, null);
    }

    public SingleLineFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = Math.round(4 * context.getResources().getDisplayMetrics().density);
    }

    /** Appends a child at its own (wrap-content) size. */
    public void flowView(View view) {
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width sets no limit; otherwise the padding comes off the width offered.
        int available = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int used = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // Children are measured at their unconstrained width, so a child that does not fit
            // stops the row instead of being squeezed.
            measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
            // With a 10px gap and children 50 and 60 wide, used goes 50, then 120. A third child
            // 40 wide gives 170, which exceeds 150 available and ends the loop.
            int next = used + (used > 0 ? gap : 0) + child.getMeasuredWidth();
            if (next > available) break;
            used = next;
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(used + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int innerHeight = b - t - getPaddingTop() - getPaddingBottom();
        boolean overflow = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // overflow never resets, so after the first child that does not fit, every later child
            // is hidden, even a narrower one.
            overflow = overflow || x + w > right;
            if (overflow) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            // Centres the child in the inner height, truncating, e.g. (41 - 20) / 2 = 10.
            int top = getPaddingTop() + (innerHeight - h) / 2;
            child.layout(x, top, x + w, top + h);
            x += w + gap;
        }
    }
}
