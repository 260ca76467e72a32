package com.evreNix.view.widget.wheeelview.adapter;

/**
 * The items a {@link com.evreNix.view.widget.wheeelview.view.WheelView} shows.
 */
public interface WheelAdapter<T> {
	int getItemsCount();

	T getItem(int index);
}
