package com.bridevel.android.wheel;

/**
 * Notified when a WheelView item is tapped, with that item's index.
 */
public interface OnWheelClickedListener {

	/**
	 * Callback method to be invoked when wheel is clicked
	 * @param wheel the wheel view
	 * @param itemIndex the index of clicked item
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
