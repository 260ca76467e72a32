package com.evreNix.view.widget.wheeelview.listener;

/**
 * Told the index of the item a wheel settles on after a drag.
 */
public interface OnItemSelectedListener {
	void onItemSelected(int index);
}
