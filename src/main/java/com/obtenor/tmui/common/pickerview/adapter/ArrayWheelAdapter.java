/*
 * Exposes a list to a wheel without copying it; a null list counts as empty and an index outside
 * it yields null instead of throwing.
 */
package com.obtenor.tmui.common.pickerview.adapter;

import com.obtenor.tmui.common.pickerview.wheelview.adapter.WheelAdapter;

import java.util.List;

public class ArrayWheelAdapter<T> implements WheelAdapter<T> {

    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int index) {
        return index >= 0 && index < getItemsCount() ? items.get(index) : null;
    }
}
