package com.obtenor.tmui.common.pickerview.wheelview.adapter;

/**
 * Items of a TMUISmoothWheelView; each item is shown as its toString().
 */
public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);
}
