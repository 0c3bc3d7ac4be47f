/*
 * ListView that slides itself and a set of linked views between a lowered and a raised position in
 * response to vertical drags, and reports item clicks and reaching the bottom. onTouchEvent
 * measures each move against the press point. An upward drag past the threshold raises the linked
 * views and sets the list offset to 160dp. A downward drag while the first row shows lowers them
 * and sets the list offset to 300dp. isTranslate blocks new drags and item clicks during the 200
 * ms slide, isTop records the current position, and onScroll keeps firstVisibleItem current for
 * the touch logic.
 */
package com.lorvelia.market.amap.map.extra.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvelia.market.amap.map.Utils;

/**
 * Description:
 * 像素缩放List
 */
public class PullToScaleListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Drag pixels are divided by 1.5 and truncated, so a 15-pixel drag gives 10, which does not
     * pass the threshold below, while 17 pixels gives 11.
     */
    private final static float RATIO = 1.5f;// 手指移动距离与判定滑动距离的比率

    private int startY = 0;
    private int moveY = 0;
    private Context context;
    /**
     * Views animated together with the list; the field stays null until setTransitionView is
     * called, and while it is null drags move nothing.
     */
    private View[] translationViews;
    private int firstVisibleItem = 0;
    /**
     * Set for the 200 ms of a running slide; while it is set, presses and moves go straight to
     * ListView and item clicks are dropped.
     */
    private boolean isTranslate = false;
    /**
     * Becomes true once the raising slide finishes; the next qualifying downward drag lowers the
     * list and clears it.
     */
    private boolean isTop = false;
    private OnItemClickListener onItemClickListener;
    private Handler timehandler = new Handler();

    private OnScrollToBottomListener onScrollToBottomListener;

    public PullToScaleListView(Context context){
        this(context, null);
    }

    public PullToScaleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The view is its own scroll listener, so setting another scroll listener from outside
        // would stop the firstVisibleItem updates and the bottom callback.
        setOnScrollListener(this);
        // Wraps the framework click: positions are shifted past header views, taps on headers are
        // ignored, and nothing is delivered mid-slide. For example, with one header, tapping
        // position 3 reports 2.
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickListener != null && !isTranslate){
                    if (position - getHeaderViewsCount() >= 0)
                        onItemClickListener.onItemClick(position - getHeaderViewsCount());
                }
            }
        });
    }

    public void setTransitionView(View... translationViews) {
        this.translationViews = translationViews;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:{
                if (isTranslate)return super.onTouchEvent(ev);
                // 手指按下屏幕,记录VIEW原开始Y坐标
                startY = (int) ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (isTranslate)
                    return super.onTouchEvent(ev);
                moveY = (int) ev.getY();
                // 根据滑动方向移动列表及关联控件
                int scrollDistance = (int) ((moveY - startY) / RATIO);
                // Lowering needs the first row visible, a downward drag past 10 and the raised
                // state; the upward check below runs only when this combined condition fails.
                if (firstVisibleItem == 0 && scrollDistance > 10){
                    if (isTop){
                        if (translationViews != null){
                            isTranslate = true;
                            Log.e("TPullToScaleListView", "Down");
                            for (View view : translationViews) {
                                ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), 0).setDuration(200).start();
                            }
                            // The list animates to a 300dp offset while the linked views return to
                            // zero, all in parallel over 200 ms.
                            ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), Utils.dip2px(context, 300)).setDuration(200).start();
                            this.smoothScrollToPosition(0);
                            // After the 200 ms slide, the press point is reset to the last move so
                            // further dragging is measured from here, and the list scrolls to its
                            // top again if it moved meanwhile.
                            timehandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isTranslate = false;
                                    startY = moveY;
                                    if (getFirstVisiblePosition() != 0)
                                        PullToScaleListView.this.smoothScrollToPosition(0);
                                    isTop = false;
                                }
                            }, 200);
                        }
                    }
                }else if (scrollDistance < -10 && !isTop){
                    // The linked views move up 70dp, and the list moves to a 160dp offset.
                    if (translationViews != null){
                        isTranslate = true;
                        Log.e("TPullToScaleListView", "Up");
                        for (View view : translationViews) {
                            ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), -Utils.dip2px(context, 70)).setDuration(200).start();
                        }
                        ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), Utils.dip2px(context, 160)).setDuration(200).start();
                        this.smoothScrollToPosition(0);
                        // Same 200 ms settle as the lowering path, ending with isTop set so
                        // further upward drags are ignored.
                        timehandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isTranslate = false;
                                startY = moveY;
                                isTop = true;
                            }
                        }, 200);
                    }
                }
                break;
            }
        }
        // Every event still reaches ListView, so normal scrolling continues alongside the slides.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //滑动停止在底部时通知监听
        if (scrollState == SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() == view.getCount() -1) {
            if (null != onScrollToBottomListener) {
                onScrollToBottomListener.onScrollToBottom();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }

    /**
     * This overloads rather than overrides the framework setter, because its parameter is the
     * nested interface; the framework listener remains the wrapper installed in the constructor.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    public void setOnScrollToBottomListener(OnScrollToBottomListener listener) {
        this.onScrollToBottomListener = listener;
    }

    public interface OnScrollToBottomListener {
        void onScrollToBottom();
    }
}
