/*
 * Builds a row of round toggle buttons that serve as headers for the filter overlay and relays
 * their taps and the overlay's results. init inflates the row into the host, setData adds one
 * button per label, and bindFilterCoverUtils installs a callback on a FilterCoverUtils so an OK
 * result rewrites the label of the last tapped button. Tapping a button toggles it, clears the
 * others, records it as lastButton and reports it through OnFilterHeadCallback. The overlay's OK
 * or close then deselects that button again.
 */
package com.lorvelia.market.util;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mirovo.tmui.widget.round.TMUIRoundButton;
import com.lorvelia.market.R;
import com.lorvelia.market.model.BaseFilterModel;
import com.lorvelia.market.model.CityTree;
import com.lorvelia.market.model.LabelFilterModel;
import com.lorvelia.supreme.sdk.utils.TSDKDensityUtils;
import com.lorvelia.supreme.sdk.utils.TSDKScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装的筛选Cover头部
 */
public class FilterHeadUtils {

    private LinearLayout floatLayout;
    private ViewGroup filterHeadView;
    private Context context;
    private List<LabelFilterModel> filterList;
    private OnFilterHeadCallback callback;

    /**
     * Inflates with no parent, then adds at full size; a null context or host leaves floatLayout
     * null, so setData and setHeadTitle do nothing.
     */
    public void init(Context mContext, ViewGroup mFilterHeadView, OnFilterHeadCallback mCallback) {
        if (mContext == null || mFilterHeadView == null) {
            return;
        }
        context = mContext;
        callback = mCallback;
        filterHeadView = mFilterHeadView;
        View view = LayoutInflater.from(context).inflate(R.layout.item_map_head_filter, null, false);
        floatLayout = view.findViewById(R.id.float_filter);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        filterHeadView.addView(view, layoutParams);
    }

    /**
     * Appends buttons to whatever the row already holds, one per label in list order, so a child's
     * index matches its label's position.
     */
    public void setData(List<LabelFilterModel> mFilterList) {
        filterList = mFilterList;
        if (filterList == null || filterList.isEmpty() || floatLayout == null) {
            return;
        }
        for (int i = 0; i < filterList.size(); i++) {
            View view = createButton(context, filterList.get(i));
            if (view != null) {
                floatLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Builds one header button; the tag keeps the original title so it can be restored when an OK
     * result has an empty title.
     */
    private TMUIRoundButton createButton(Context context, final LabelFilterModel item) {
        if (context == null || item == null) {
            return null;
        }

        TMUIRoundButton editTextView = (TMUIRoundButton) LayoutInflater.from(context).inflate(R.layout.label_filter_item, null);

        editTextView.setText(item.getFilterTitle());

        // Width cap is half the screen plus 50 px, e.g. 1080 px wide gives 590.
        editTextView.setMaxWidth((TSDKScreenUtils.getScreenWidth() / 2) + 50);

        editTextView.setTag(item.getFilterTitle());

        editTextView.setCompoundDrawablePadding(TSDKDensityUtils.dip2px(4));

        setButtonState(editTextView, false);

        editTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Walks every child: the tapped button toggles from its current state and all
                // others are deselected. lastIndex and lastButton are set before the callback
                // runs, so the callback and later overlay results refer to this button.
                if (floatLayout != null) {
                    for (int i = 0; i < floatLayout.getChildCount(); i++) {
                        View child = floatLayout.getChildAt(i);
                        if (child instanceof TMUIRoundButton) {
                            TMUIRoundButton button = (TMUIRoundButton) child;
                            if (child == v) {
                                lastIndex = i;
                                lastButton = (TMUIRoundButton) v;
                                setButtonState(lastButton, !v.isSelected());
                            } else {
                                setButtonState(button, false);
                            }
                        }
                    }
                }
                if (callback != null) {
                    callback.onFilterHead((TMUIRoundButton) v, item);
                }

            }
        });
        return editTextView;
    }

    private int lastIndex = -1;
    private TMUIRoundButton lastButton = null;

    /**
     * Only the selected flag depends on state; the end arrow drawable and bold text are applied
     * the same way each time.
     */
    private void setButtonState(TMUIRoundButton button, boolean state) {
        if (button == null || context == null) {
            return;
        }
        button.setSelected(state);
        button.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getDrawable(R.drawable.arr_filter_p), null);
        TextPaint textPaint = button.getPaint();
        if (textPaint != null) {
            textPaint.setFakeBoldText(true);
        }
    }

    /**
     * index is a child position in the row; an out-of-range index makes getChildAt return null,
     * which the instanceof check skips.
     */
    public void setHeadTitle(int index, String title) {
        if (floatLayout != null) {
            View child = floatLayout.getChildAt(index);
            if (child instanceof TMUIRoundButton) {
                ((TMUIRoundButton) child).setText(title);
            }
        }
    }

    /**
     * Fixed header labels with ids 0 and 1; the pair differs from createDataNear only in the
     * second title.
     */
    public static List<LabelFilterModel> createDataAll() {
        List<LabelFilterModel> result = new ArrayList<>();
        result.add(new LabelFilterModel("可见客户", 0));
        result.add(new LabelFilterModel("不限区域", 1));
        return result;
    }

    public static List<LabelFilterModel> createDataNear() {
        List<LabelFilterModel> result = new ArrayList<>();
        result.add(new LabelFilterModel("可见客户", 0));
        result.add(new LabelFilterModel("附近范围可见", 1));
        return result;
    }


    public void bindFilterCoverUtils(FilterCoverUtils filterCoverUtils) {
        if (filterCoverUtils == null) {
            return;
        }
        // Replaces any callback already set on the cover. Results reach a button only after a tap
        // has set lastButton.
        filterCoverUtils.setCallback(new FilterCoverUtils.OnFilterCallback() {

            @Override
            public void onFilterCoverInit(List<BaseFilterModel> listData, List<CityTree> cityTreeData, List<BaseFilterModel> listData2) {
            }

            @Override
            public void onPopWindowFilterSelect(BaseFilterModel baseFilterModel) {
            }

            @Override
            public void onPopWindowFilterOk(int typeSelect, List<BaseFilterModel> result, String title) {
                // An empty title restores the original label from the tag; a single-select result
                // is shown as a distance, e.g. 500 becomes 附近500m, as in defHeaderTitle2; other
                // types show the joined title as is. The button is deselected afterwards.
                if (lastButton != null) {
                    if (TextUtils.isEmpty(title)) {
                        Object tag = lastButton.getTag();
                        if (tag instanceof String) {
                            lastButton.setText((String) tag);
                        }
                    } else {
                        if (typeSelect == FilterCoverUtils.TYPE_LIST_SINGLE) {
                            lastButton.setText("附近" + title + "m");
                        } else {
                            lastButton.setText(title);
                        }
                    }
                    setButtonState(lastButton, false);
                }

                // The raw title is passed on unchanged, whatever text the button now shows.
                if (callback != null) {
                    callback.onFilterCoverSelect(typeSelect, result, title);
                }
            }

            @Override
            public void onPopWindowFilterBackgroundClose() {
                // A close only deselects; the button keeps its last text.
                if (lastButton != null) {
                    setButtonState(lastButton, false);
                }
            }
        });
    }

    /**
     * onFilterHead fires on every header tap after selection states change; onFilterCoverSelect
     * carries the overlay's OK result.
     */
    public interface OnFilterHeadCallback {

        void onFilterHead(TMUIRoundButton selectView, LabelFilterModel filterModel);


        void onFilterCoverSelect(int typeSelect, List<BaseFilterModel> result, String title);

    }

}
