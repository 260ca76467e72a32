/*
 * Adapts a list to WheelAdapter by reading its size and elements directly; the field holds the
 * given list itself, so later changes to it show in the wheel.
 */
package com.facebook.internal;

import com.evreNix.view.widget.wheeelview.adapter.WheelAdapter;

import java.util.List;

/**
 * Wheel adapter over a list.
 */
public class ListWheelAdapter<T> implements WheelAdapter<T> {
    private final List<T> items;

    public ListWheelAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public T getItem(int index) {
        return items.get(index);
    }
}
