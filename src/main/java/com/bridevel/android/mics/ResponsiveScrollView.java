/*
 * Scroll view that swaps between the tab bar inside the scrolled content and a copy of it pinned
 * in a top frame, based on how far the content has scrolled. On every scroll change it looks up
 * the tab-bar header, the in-content sub menu and the pinned menu parent in the hosting Activity,
 * so the context must be an Activity whose layout holds those ids. The pinned menu parent is the
 * one TabBarBuilder adds. Scrolling down to the header height pins the copy, and scrolling back up
 * within it restores the in-content bar.
 */
package com.bridevel.android.mics;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bridevel.android.R;
import com.bridevel.android.constant.Utilities;

public class ResponsiveScrollView extends ScrollView {
	private int flingVelocityY;
	private String TAG = "ResponsiveScrollView";
	private boolean mIsFling;
	private OnEndScrollListener mOnEndScrollListener;
	/**
	 * Kept so the Activity can be reached for the view lookups; the casts fail if the view is
	 * built with a non-Activity context.
	 */
	private Context _context;
	
	public ResponsiveScrollView(Context context) {
		this(context, null, 0);
	}

	public ResponsiveScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ResponsiveScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
	}

	@Override
	public void fling(int velocityY) {
		super.fling(velocityY);
		flingVelocityY = velocityY;
		mIsFling = true;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		LinearLayout linearlayout_tab_bar_header = (LinearLayout) ((Activity) _context).findViewById(R.id.linearlayout_tab_bar_header);
		LinearLayout sub_menu_scroller = (LinearLayout) ((LinearLayout) ((Activity) _context).findViewById(R.id.linearlayout_tab_bar_parent)).findViewById(R.id.campaign_details_sub_menu);
		LinearLayout sub_menu_scroller_header = (LinearLayout) ((FrameLayout) ((Activity) _context).findViewById(R.id.framelayout_tab_style_layout)).findViewById(R.id.layout_menu_parent);

		// The scroll offset and the header height are both converted to dp before being compared.
		// With a 210 dp header, scrolling down to 215 dp pins the bar, and scrolling up to 200 dp
		// unpins it. The scroll offset is truncated to an int first.
		int scrollChangeInDp = (int) Utilities.convertPixelToDp(t, getContext());
		int headerShowAtScrollEnd = linearlayout_tab_bar_header.getLayoutParams().height;
		float headerShowAtScrollEndInDp =  Utilities.convertPixelToDp(headerShowAtScrollEnd, _context);
				
		// A zero change in offset takes the upward branch.
		if ((t - oldt) > 0) {
			if (scrollChangeInDp >= headerShowAtScrollEndInDp)
				stickTabBar(sub_menu_scroller, sub_menu_scroller_header);
		} else {
			if (scrollChangeInDp <= headerShowAtScrollEndInDp)
				unStickTabBar(sub_menu_scroller, sub_menu_scroller_header);
		}
	}

	private void stickTabBar(final LinearLayout sub_menu_scroller, final LinearLayout sub_menu_scroller_header) {
		((Activity) _context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The extra header is optional. It turns white while the bar is pinned and takes
				// the navigation drawable again when the bar is unpinned.
				View header = ((Activity) _context).findViewById(R.id.linearlayout_additional_header);
				if(header != null)
					header.setBackgroundResource(R.color.white);
				sub_menu_scroller.setVisibility(View.INVISIBLE);
				sub_menu_scroller_header.setVisibility(View.VISIBLE);
			}
		});
	}

	private void unStickTabBar(final LinearLayout sub_menu_scroller, final LinearLayout sub_menu_scroller_header) {
		try {
			((Activity) _context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					View header = ((Activity) _context).findViewById(R.id.linearlayout_additional_header);
					if(header != null)
						header.setBackgroundResource(R.drawable.layout_header_navigation);
					sub_menu_scroller.setVisibility(View.VISIBLE);
					sub_menu_scroller_header.setVisibility(View.GONE);
				}
			});
		} catch (Exception e) {}

	}

	public interface OnEndScrollListener {
		void onEndScroll();
	}
}
