/*
 * Tab title that changes typeface as well as color. After the parent class handles the color
 * change, onSelected applies selectedTypeFace and onDeselected applies defaultTypeFace, each time
 * syncing the paint's fake-bold flag with that typeface's isBold(). A null typeface leaves the
 * font unchanged for that state.
 */
package com.obtenor.tmui.common.actionbar;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * 选中与未选中时切换字体，并通过setFakeBoldText同步画笔的粗体效果。
 */
public class TypefacePagerTitleView extends ColorTransitionPagerTitleView {
    private Typeface selectedTypeFace;
    private Typeface defaultTypeFace;

    public TypefacePagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        // The parent is called first so its color handling still runs before the typeface changes.
        super.onSelected(index, totalCount);
        //使用选中字体
        if (null != selectedTypeFace) {
            TextPaint paint = getPaint();
            if (null != paint) {
                paint.setFakeBoldText(selectedTypeFace.isBold());
            }
            setTypeface(selectedTypeFace);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        //使用默认字体
        if (null != defaultTypeFace) {
            TextPaint paint = getPaint();
            if (null != paint) {
                paint.setFakeBoldText(defaultTypeFace.isBold());
            }
            setTypeface(defaultTypeFace);
        }
    }

    public void setSelectedTypeFace(Typeface selectedTypeFace) {
        this.selectedTypeFace = selectedTypeFace;
    }

    public void setDefaultTypeFace(Typeface defaultTypeFace) {
        this.defaultTypeFace = defaultTypeFace;
    }
}
