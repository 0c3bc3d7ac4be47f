/*
 * Builds one wheel view per column inside a parent ViewGroup and keeps each column's selected
 * position in selectItems, indexed by layer. setPicker lays out up to three linked columns, where
 * the second column's list depends on the first position and the third's on the first two.
 * setNPicker lays out independent columns. Every wheel listener stores its position through
 * setCurrentItem, then notifies the optional change and position listeners with the whole array. A
 * first-column change reloads the second column and, when three wheels exist, chains into the
 * second-column listener, which reloads the third.
 */
package com.obtenor.tmui.common.pickerview.view;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obtenor.tmui.common.R;
import com.obtenor.tmui.common.pickerview.adapter.ArrayWheelAdapter;
import com.obtenor.tmui.common.pickerview.configure.PickerOptions;
import com.obtenor.tmui.common.pickerview.listener.OnOptionsSelectChangeListener;
import com.obtenor.tmui.common.pickerview.listener.OnPositionChangeListener;
import com.obtenor.tmui.common.pickerview.wheelview.listener.OnItemSelectedListener;
import com.obtenor.tmui.common.pickerview.wheelview.view.TMUISmoothWheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WheelOptions<T> {
    private OnItemSelectedListener wheelListener_option1;
    /**
     * Kept as a field so the first column's listener can call it directly after reloading the
     * second column.
     */
    private OnItemSelectedListener wheelListener_option2;
    private OnOptionsSelectChangeListener optionsSelectChangeListener;
    /**
     * A wheel's index in this list is its layer: setWheelView finds the layer with indexOf, and
     * setPicker checks the size so it does not create a column that already exists.
     */
    private List<TMUISmoothWheelView> mWheelViews = new ArrayList<>();
    private List<T> mOptions1Items;
    /**
     * mOptions2Items.get(i) is the second column's list when the first column is at position i;
     * mOptions3Items.get(i).get(j) works the same way for first and second positions i and j.
     */
    private List<List<T>> mOptions2Items;
    private List<List<List<T>>> mOptions3Items;
    private PickerOptions mPickerOptions;
    private OnPositionChangeListener mOnPositionChangeListener;

    private ViewGroup view;

	/**
	* 各列的选中位置
	*/
    public int[] selectItems;
    public WheelOptions(ViewGroup view, PickerOptions pickerOptions) {
        super();
        this.mPickerOptions = pickerOptions;
        if (pickerOptions == null) {
            return;
        }

        this.view = view;
        // Starts as the preset positions, zero-padded to optionSize when that is larger; options
        // {2} with optionSize 3 gives {2, 0, 0}.
        selectItems = Arrays.copyOf(pickerOptions.options, Math.max(pickerOptions.options.length, pickerOptions.optionSize));
    }

    /**
     * 创建自定义WheelView并添加到父容器上
     * @return 创建成功的WheelView
     */
    private TMUISmoothWheelView createWheelItem(final int layer) {
        TMUISmoothWheelView wheelView = (TMUISmoothWheelView) LayoutInflater.from(view.getContext()).inflate(R.layout.tmui_pickerview_wheelview_item, view, false);

        // The preset offset becomes the layout weight, or 1 when it is absent or zero; with width
        // 0 in a horizontal LinearLayout, offsets {1, 2} make the second column twice as wide as
        // the first, and a third column gets weight 1.
        float offset = layer < mPickerOptions.offsets.length ? mPickerOptions.offsets[layer] : 1F;
        if (offset == 0) {
            offset = 1F;
        }
        wheelView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, offset));
        // Listener for independent columns; setPicker sets its own linked listeners on the wheels
        // it creates.
        wheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                setCurrentItem(layer, index);

                if (optionsSelectChangeListener != null) {
                    optionsSelectChangeListener.onOptionsSelectChanged(selectItems);
                }

                if (mOnPositionChangeListener != null) {
                    mOnPositionChangeListener.onSelectChanged(layer, selectItems);
                }
            }
        });

        wheelView.setIsOptions(true);
        // 设置字体大小
        wheelView.setTextSize(mPickerOptions.textSizeContent);

        // 设置条目高度
        wheelView.setItemHeight(mPickerOptions.itemHeight);
        // 设置是否循环滚动
        wheelView.setCyclic(mPickerOptions.cyclic);
        wheelView.setTypeface(mPickerOptions.font);
        wheelView.setDividerColor(mPickerOptions.dividerColor);
        // 设置分割线的样式类型
        wheelView.setDividerType(mPickerOptions.dividerType);
        wheelView.setTextColorCenter(mPickerOptions.textColorCenter);
        wheelView.setTextColorOut(mPickerOptions.textColorOut);
        wheelView.setTextColorOut(mPickerOptions.textColorOut);
        wheelView.isCenterLabel(mPickerOptions.isCenterLabel);
        wheelView.setAlphaGradient(mPickerOptions.isAlphaGradient);
        wheelView.setItemsVisibleCount(mPickerOptions.itemsVisibleCount);
        // Added before the caller runs setWheelView, which finds the layer through this list.
        mWheelViews.add(wheelView);
        view.addView(wheelView);

        return wheelView;
    }

    /**
     * 保存列的选中结果
     * @param layer 列所属层级（如省市区可依次设置为0/1/2，多列选择数值结果为对应列序号）
     * @param pos 列选择结果
     */
    private void setCurrentItem(int layer, int pos) {
        // A layer past the end grows the array, filling new slots with 0, so the array object can
        // be replaced; read getCurrentItems again rather than keeping an earlier reference.
        if (layer >= selectItems.length) {
            selectItems = Arrays.copyOf(selectItems, layer + 1);
        }
        selectItems[layer] = pos;
    }

    /*
     * 设置联动选项数据
     */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        this.mOptions1Items = options1Items;
        this.mOptions2Items = options2Items;
        this.mOptions3Items = options3Items;

        // The first, second and third columns are created only while fewer than one, two and three
        // wheels exist, so a repeated call just replaces the stored lists that the linked
        // listeners read on the next change.
        if (mOptions1Items != null && mOptions1Items.size() > 0 && mWheelViews.size() == 0) {
            final TMUISmoothWheelView option1 = createWheelItem(0);
            initFirstWheelListener(option1);
            setWheelView(option1);
            option1.setAdapter(new ArrayWheelAdapter(mOptions1Items));
        }

        if (mOptions2Items != null && mOptions2Items.size() > 0 && mWheelViews.size() <= 1) {
            final TMUISmoothWheelView option2 = createWheelItem(1);
            initSecondWheelListener(option2);
            setWheelView(option2);
            // The second column's list is picked by the preset first position, so options needs
            // one entry here and two for the third column; options {1, 2} shows
            // mOptions2Items.get(1) and mOptions3Items.get(1).get(2).
            option2.setAdapter(new ArrayWheelAdapter(mOptions2Items.get(mPickerOptions.options[0])));
        }

        if (mOptions3Items != null && mOptions3Items.size() > 0 && mWheelViews.size() <= 2) {
            final TMUISmoothWheelView option3 = createWheelItem(2);
            setWheelView(option3);
            option3.setAdapter(new ArrayWheelAdapter(mOptions3Items.get(mPickerOptions.options[0]).get(mPickerOptions.options[1])));

            // The last column reloads nothing, so it only stores its position and reports layer 2.
            option3.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    setCurrentItem(2, index);

                    if (optionsSelectChangeListener != null) {
                        optionsSelectChangeListener.onOptionsSelectChanged(selectItems);
                    }

                    if (mOnPositionChangeListener != null) {
                        mOnPositionChangeListener.onSelectChanged(2, selectItems);
                    }
                }
            });
        }
    }

    /**
     * Each column starts at its own preset position, or 0 when it has none.
     */
    private void setWheelView(TMUISmoothWheelView wheelView) {
        // The layer is the wheel's index in mWheelViews, so the wheel must already have been added
        // by createWheelItem.
        int layer = mWheelViews.indexOf(wheelView);
        wheelView.setCurrentItem(layer < mPickerOptions.options.length ? mPickerOptions.options[layer] : 0);
    }

    /**
     * On a second-column change, reloads the third column for the current first and second
     * positions, keeps the third position inside the new list, then notifies once with layer 1;
     * without third-column data it only stores and notifies.
     */
    private void initSecondWheelListener(final TMUISmoothWheelView option2) {
        wheelListener_option2 = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                setCurrentItem(1, index);

                if (mOptions3Items != null) {
                    int option1 = selectItems[0];
                    // Positions are clamped to the last valid index before indexing the nested
                    // lists; a first position of 7 with five first-level entries becomes 4.
                    if (option1 >= mOptions3Items.size() - 1) {
                        option1 = mOptions3Items.size() - 1;
                    }
                    if (index >= mOptions2Items.get(option1).size() - 1) {
                        index = mOptions2Items.get(option1).size() - 1;
                    }

                    if (mOptions3Items.size() > 0 && mWheelViews.size() > 2) {
                        final TMUISmoothWheelView wv_option3 = mWheelViews.get(2);//获取联动的第三个WheelView
                        //坐标关联
                        int option3 = 0;
                        // With isRestoreItem the third column goes back to 0; otherwise it keeps
                        // its position clamped to the new list's end, so position 5 in a list of
                        // three items becomes 2.
                        if (!mPickerOptions.isRestoreItem) {
                            option3 = wv_option3.getCurrentItem();
                            if (option3 >= mOptions3Items.get(option1).get(index).size() - 1) {
                                option3 = mOptions3Items.get(option1).get(index).size() - 1;
                            }
                        }

                        wv_option3.setAdapter(new ArrayWheelAdapter(mOptions3Items.get(selectItems[0]).get(index)));
                        wv_option3.setCurrentItem(option3);
                        // The third wheel was moved from code, so its position is stored here.
                        setCurrentItem(2, wv_option3.getCurrentItem());
                    }
                    if (optionsSelectChangeListener != null) {
                        optionsSelectChangeListener.onOptionsSelectChanged(selectItems);
                    }
                    if (mOnPositionChangeListener != null) {
                        mOnPositionChangeListener.onSelectChanged(1, selectItems);
                    }
                } else {
                    if (optionsSelectChangeListener != null) {
                        optionsSelectChangeListener.onOptionsSelectChanged(selectItems);
                    }
                    if (mOnPositionChangeListener != null) {
                        mOnPositionChangeListener.onSelectChanged(1, selectItems);
                    }
                }
            }
        };
        option2.setOnItemSelectedListener(wheelListener_option2);
    }

    /**
     * In linked mode, reloads the second column for the new first position, with the same
     * isRestoreItem and clamping rule as the third column; with a third wheel it hands over to the
     * second-column listener, so callbacks fire once and report layer 1, not 0.
     */
    private void initFirstWheelListener(final TMUISmoothWheelView option1) {
        wheelListener_option1 = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                setCurrentItem(0, index);

                if (mPickerOptions.isLinkage && mOptions2Items != null && mOptions2Items.size() > 0 && mWheelViews.size() > 1) {
                    final TMUISmoothWheelView option2 = mWheelViews.get(1);//获取联动的第二个WheelView
                    int option2_pos = 0;
                    //坐标关联
                    if (!mPickerOptions.isRestoreItem) {
                        option2_pos = option2.getCurrentItem();
                        if (option2_pos >= mOptions2Items.get(index).size() - 1) {
                            option2_pos = mOptions2Items.get(index).size() - 1;
                        }
                    }
                    option2.setAdapter(new ArrayWheelAdapter(mOptions2Items.get(index)));
                    option2.setCurrentItem(option2_pos);
                    // Stored here because the two-column branch notifies at once; in the
                    // three-column branch the chained listener stores it again.
                    setCurrentItem(1, option2_pos);

                    if (mOptions3Items != null && mOptions3Items.size() > 0 && mWheelViews.size() > 2) {
                        // Relies on initSecondWheelListener having run, since
                        // wheelListener_option2 is only assigned there.
                        wheelListener_option2.onItemSelected(option2_pos);
                    } else {
                        if (optionsSelectChangeListener != null) {
                            optionsSelectChangeListener.onOptionsSelectChanged(selectItems);
                        }
                        if (mOnPositionChangeListener != null) {
                            mOnPositionChangeListener.onSelectChanged(0, selectItems);
                        }
                    }
                } else {
                    // Without linkage or a second wheel, the change is only stored and reported as
                    // layer 0.
                    if (optionsSelectChangeListener != null) {
                        optionsSelectChangeListener.onOptionsSelectChanged(selectItems);
                    }
                    if (mOnPositionChangeListener != null) {
                        mOnPositionChangeListener.onSelectChanged(0, selectItems);
                    }
                }
            }
        };
        option1.setOnItemSelectedListener(wheelListener_option1);
    }

    /**
     * Always adds a new wheel at layer 0, even for a null or empty list, but attaches an adapter
     * only when the list has items.
     */
    public void setNPicker(List<T> items1, boolean hasAnim) {
        createWheelItem(0);// 使用自定义WheelView界面
        if (items1 != null && items1.size() > 0) {
            final TMUISmoothWheelView option1 = mWheelViews.get(0);
            setWheelView(option1);
            option1.setAdapter(new ArrayWheelAdapter(items1),hasAnim);
            option1.setIsOptions(true);
        }
    }

    /**
     * Creates one independent wheel per list, with list i at layer i; each call appends wheels
     * rather than replacing existing ones.
     */
    public void setNPicker(List<T>... items) {
        for (int i = 0; i < items.length; i++) {
            TMUISmoothWheelView wv = createWheelItem(i);
            setWheelView(wv);
            wv.setAdapter(new ArrayWheelAdapter(items[i]));
        }
    }

    /**
     * Layers outside the existing wheels are ignored. The wheel is moved to its preset position
     * before its new list is set.
     */
    public void updateNPicker(int layer, List<T> options) {
        if (layer >= 0 && layer < mWheelViews.size()) {
            final TMUISmoothWheelView wv = mWheelViews.get(layer);
            setWheelView(wv);
            wv.setAdapter(new ArrayWheelAdapter(options));
        }
    }

    /**
     * 获取选项选择结果
     * @return 各列的选中位置
     */
    public int[] getCurrentItems() {
        // Returns the live array, so changes the caller makes alter the stored positions.
        return selectItems;
    }

    /**
     * 设置默认选项
     * @param items 设置各列中选中的位置
     */
    public void setCurrentItems(final int[] items) {
        // Only wheels with a matching entry in items are touched; each position is then read back
        // from the wheel, so selectItems matches what the wheel shows.
        for (int i = 0; i < mWheelViews.size(); i++) {
            final TMUISmoothWheelView wheelView = mWheelViews.get(i);
            if (wheelView != null && i < items.length) {
                // Linked columns are set together, because an earlier column's position decides
                // the later columns' lists.
                if (mPickerOptions.isLinkage) {
                    linkItemSelected(items);
                } else {
                    wheelView.setCurrentItem(items[i]);
                }
                setCurrentItem(i, wheelView.getCurrentItem());
            }
        }
    }

    /**
     * Sets the first column, reloads the second for items[0] and sets items[1], then reloads the
     * third for items[0] and items[1]; only as many columns as items has entries are set, and
     * neither callback is called here.
     */
    private void linkItemSelected(final int[] items) {
        if (items.length <= 0) {
            return;
        }

        if (mOptions1Items != null && mOptions1Items.size() > 0 && mWheelViews.size() > 0) {
            final TMUISmoothWheelView option1 = mWheelViews.get(0);
            option1.setCurrentItem(items[0]);
            if (items.length > 1) {
                if (mOptions2Items != null && mOptions2Items.size() > 0 && mWheelViews.size() > 1) {
                    final TMUISmoothWheelView option2 = mWheelViews.get(1);
                    option2.setAdapter(new ArrayWheelAdapter(mOptions2Items.get(items[0])));
                    option2.setCurrentItem(items[1]);
                    if (items.length > 2) {
                        if (mOptions2Items != null && mOptions2Items.size() > 0 && mWheelViews.size() > 2) {
                            final TMUISmoothWheelView option3 = mWheelViews.get(2);
                            option3.setAdapter(new ArrayWheelAdapter(mOptions3Items.get(items[0]).get(items[1])));
                            option3.setCurrentItem(items[2]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Null turns notification off, because each call site checks for null first.
     */
    public void setOptionsSelectChangeListener(OnOptionsSelectChangeListener optionsSelectChangeListener) {
        this.optionsSelectChangeListener = optionsSelectChangeListener;
    }

    public void setOnPositionChangeListener(OnPositionChangeListener mOnPositionChangeListener) {
        this.mOnPositionChangeListener = mOnPositionChangeListener;
    }
}
