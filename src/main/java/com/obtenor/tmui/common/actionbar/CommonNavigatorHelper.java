/*
 * Builds a MagicIndicator tab strip and ties it to a ViewPager. Builder gathers styling values and
 * a listener through chained setters, and apply() puts them together. apply() creates a
 * CommonNavigator whose adapter asks the listener for the tab count, makes one
 * TypefacePagerTitleView per tab and one LinePagerIndicator. It then sets the navigator on the
 * MagicIndicator, styles the dividers in the title container and binds the indicator to the
 * ViewPager. apply() does nothing unless an activity and a MagicIndicator were set and the
 * activity is not finishing.
 */
package com.obtenor.tmui.common.actionbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.obtenor.tmui.common.R;

import java.lang.ref.WeakReference;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class CommonNavigatorHelper {

    /**
     * Callbacks the adapter depends on: getTabCount sizes the strip, onTitleSet fills in each
     * title, and onClickChangedCurrentItem receives taps.
     */
    public interface OnCommonNavigatorAdapterListener {
        int getTabCount();

        /**
         * Called after the helper's default colors, size and typefaces are applied, so anything
         * set here overrides them.
         */
        void onTitleSet(SimplePagerTitleView titleView, int position);

        /**
         * The click handler only forwards the tapped index, so moving the ViewPager to that page
         * is left to this callback.
         */
        void onClickChangedCurrentItem(int position);
    }

    public static class Builder {
        /**
         * A weak reference does not keep the activity from being collected, so get() can return
         * null later; getIndicator and the divider width check for that.
         */
        private WeakReference<Activity> activity;
        private MagicIndicator magicIndicator;
        private ViewPager viewPager;
        private boolean adjustMode = true;
        /**
         * ARGB color values used as they are, unlike indicatorColor, which is a resource id.
         */
        private int titleNormalColor = 0xFF878B99;
        private int titleSelectedColor = 0xFF111111;
        private Typeface defaultTypeFace = Typeface.defaultFromStyle(Typeface.NORMAL);
        /**
         * When null, the title view keeps its current typeface on selection and only its color
         * changes.
         */
        private Typeface selectedTypeFace = null;
        /**
         * Text size in dp, applied with TypedValue.COMPLEX_UNIT_DIP.
         */
        private int titleSize = 14;
        private int indicatorMode = LinePagerIndicator.MODE_EXACTLY;
        /**
         * A color resource id, resolved through the activity's resources in getIndicator.
         */
        private int indicatorColor = R.color.filter_normal_text_color;
        /**
         * Line width and height are in dp and are converted with dip2px; for example, 16 dp at
         * density 3.0 gives 48 px.
         */
        private int indicatorLineWidth = 16;
        private int indicatorLineHeight = 3;
        private int titleContainerShowDividers = LinearLayout.SHOW_DIVIDER_MIDDLE;
        /**
         * Width in dp of the gap drawn between titles by the divider drawable.
         */
        private int titleContainerIntrinsicWidth = 24;
        private OnCommonNavigatorAdapterListener listener;

        public Builder setActivity(Activity activity) {
            this.activity = new WeakReference<>(activity);
            return this;
        }

        public Builder setMagicIndicator(MagicIndicator magicIndicator) {
            this.magicIndicator = magicIndicator;
            return this;
        }

        public Builder setViewPager(ViewPager viewPager) {
            this.viewPager = viewPager;
            return this;
        }

        public Builder setAdjustMode(boolean isAdjustMode) {
            this.adjustMode = isAdjustMode;
            return this;
        }

        public Builder setTitleNormalColor(int titleNormalColor) {
            this.titleNormalColor = titleNormalColor;
            return this;
        }

        public Builder setTitleSelectedColor(int titleSelectedColor) {
            this.titleSelectedColor = titleSelectedColor;
            return this;
        }

        public Builder setSelectedTypeFace(Typeface selectedTypeFace) {
            this.selectedTypeFace = selectedTypeFace;
            return this;
        }

        public Builder setDefaultTypeFace(Typeface defaultTypeFace) {
            this.defaultTypeFace = defaultTypeFace;
            return this;
        }

        public Builder setTitleSize(int titleSize) {
            this.titleSize = titleSize;
            return this;
        }

        public Builder setIndicatorMode(int indicatorMode) {
            this.indicatorMode = indicatorMode;
            return this;
        }

        public Builder setIndicatorColor(int indicatorColor) {
            this.indicatorColor = indicatorColor;
            return this;
        }

        public Builder setIndicatorLineWidth(int indicatorLineWidth) {
            this.indicatorLineWidth = indicatorLineWidth;
            return this;
        }

        public Builder setIndicatorLineHeight(int indicatorLineHeight) {
            this.indicatorLineHeight = indicatorLineHeight;
            return this;
        }

        public Builder setListener(OnCommonNavigatorAdapterListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setTitleContainerShowDividers(int titleContainerShowDividers) {
            this.titleContainerShowDividers = titleContainerShowDividers;
            return this;
        }

        public Builder setTitleContainerIntrinsicWidth(int titleContainerIntrinsicWidth) {
            this.titleContainerIntrinsicWidth = titleContainerIntrinsicWidth;
            return this;
        }

        public void apply() {
            if (null == activity || activity.get().isFinishing() || null == magicIndicator) {
                return;
            }
            // The anonymous adapter and drawable read the builder's fields when they are called,
            // not when apply() runs, so setters called later still affect views built afterwards.
            CommonNavigator commonNavigator = new CommonNavigator(activity.get());
            commonNavigator.setAdjustMode(adjustMode);
            commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    // With no listener the strip has zero tabs.
                    return null != listener ? listener.getTabCount() : 0;
                }

                @Override
                public IPagerTitleView getTitleView(Context context, int index) {
                    // TypefacePagerTitleView is used so the typeface also switches on selection,
                    // not only the color.
                    TypefacePagerTitleView simplePagerTitleView = new TypefacePagerTitleView(context);
                    // If a setter or the listener throws, the error is printed and the partly
                    // styled view is still returned, so one bad tab does not break the strip.
                    try {
                        simplePagerTitleView.setNormalColor(titleNormalColor);
                        simplePagerTitleView.setSelectedColor(titleSelectedColor);
                        simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
                        simplePagerTitleView.setDefaultTypeFace(defaultTypeFace);
                        simplePagerTitleView.setSelectedTypeFace(selectedTypeFace);
                        if (null != listener) {
                            listener.onTitleSet(simplePagerTitleView, index);
                        }
                        simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (null != listener) {
                                    listener.onClickChangedCurrentItem(index);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return simplePagerTitleView;
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    LinePagerIndicator indicator = new LinePagerIndicator(context);
                    // 设置线条指示器模式
                    indicator.setMode(indicatorMode);
                    // If the activity has been collected, no color is set and the indicator keeps
                    // the library's default color.
                    if (null != activity.get()) {
                        indicator.setColors(activity.get().getResources().getColor(indicatorColor));
                    }
                    indicator.setLineWidth(UIUtil.dip2px(context, indicatorLineWidth));
                    indicator.setLineHeight(UIUtil.dip2px(context, indicatorLineHeight));
                    indicator.setStartInterpolator(new AccelerateInterpolator());
                    // DecelerateInterpolator(2.0f) eases out more strongly than its default factor
                    // of 1.
                    indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                    return indicator;
                }
            });
            magicIndicator.setNavigator(commonNavigator);
            LinearLayout titleContainer = commonNavigator.getTitleContainer(); // must after setNavigator
            titleContainer.setShowDividers(titleContainerShowDividers);
            // 默认参数LinearLayout.SHOW_DIVIDER_MIDDLE
            titleContainer.setDividerDrawable(new ColorDrawable() {
                @Override
                public int getIntrinsicWidth() {
                    if (null != activity.get()) {
                        return UIUtil.dip2px(activity.get(), titleContainerIntrinsicWidth);
                    }
                    // Fallback width in raw pixels, not converted from dp, used when the activity
                    // is gone.
                    return 72;
                }
            });
            // 把MagicIndicator和ViewPager绑定
            ViewPagerHelper.bind(magicIndicator, viewPager);
        }
    }
}
