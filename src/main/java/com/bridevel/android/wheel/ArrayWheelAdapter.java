/*
 * Serves an array to WheelView as one text view per item. getEmptyItem builds a single-line,
 * centred 18sp text view, or reuses a passed TextView. getItem fills that view with the item's
 * toString(). Registered observers are kept in a DataSetObservable.
 */
package com.bridevel.android.wheel;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array: each item is a centred line of its toString().
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private final Context context;
	/**
	 * The count and order of items come from this array, and getItem needs an index from 0 to
	 * length-1.
	 */
	private final T[] items;
	private final DataSetObservable observable = new DataSetObservable();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = getEmptyItem(convertView, parent);
		view.setText(items[index].toString());
		return view;
	}

	@Override
	public TextView getEmptyItem(View convertView, ViewGroup parent) {
		// A reused TextView keeps its styling, so only its text changes.
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setMaxLines(1);
		view.setTextColor(Color.parseColor("#1E1E1E"));
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		// Converts 8 dp to pixels for the screen, for example 16 px at density 2.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				context.getResources().getDisplayMetrics());
		view.setPadding(pad, pad, pad, pad);
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
