/*
 * Builds a tabbed area into a given parent: a row of tab image buttons above a ViewFlipper with
 * one page per tab. A second copy of the same button row is placed, hidden, in the Activity's
 * framelayout_tab_style_layout under the id layout_menu_parent, which ResponsiveScrollView shows
 * when scrolling pins the bar. Button i, from either copy, maps to tabs.get(i) and flipper child
 * i. A click marks button i selected in both copies, flips to page i and runs that tab's handler.
 * buildTabBar must run before selectTab, since it creates the button lists and the flipper.
 */
package com.bridevel.android.mics;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ViewFlipper;

import com.bridevel.android.R;
import com.bridevel.android.constant.Utilities;

import java.util.ArrayList;
import java.util.List;

public class TabBarBuilder extends FragmentActivity{
	private ViewFlipper vf;
	private List<ImageView> tabButtons;
	private List<ImageView> tabButtonsHeader;
	private String TAG = "TabBarBuilder"; 

	/**
	 * One tab: the layout inflated as its page, and an optional handler that runs when the tab is
	 * clicked.
	 */
	public static class Tab {
		public Handler onClickHandler;
		public int contentLayout;

		public Tab(int contentLayout, Handler onClickHandler) {
			this.onClickHandler = onClickHandler;
			this.contentLayout = contentLayout;
		}
	}
	
	/**
	 * Height of the tab-bar header in dp, converted to pixels in buildTabBar. ResponsiveScrollView
	 * reads that height as its pin threshold, so changing this value also moves the pin point. It
	 * takes effect only if set before buildTabBar.
	 */
	public float headerHeightInDP = 210f;
	public void buildTabBar(Context context, LinearLayout layoutParent, int tabsLayout, final List<Tab> tabs){
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		tabButtons = new ArrayList<ImageView>();
		tabButtonsHeader = new ArrayList<ImageView>();
		
		//Get the tab content and header file
		View viewTabBar = mInflater.inflate(R.layout.layout_tab_bar_and_content, null, false);
		viewTabBar.findViewById(R.id.linearlayout_tab_bar_header).getLayoutParams().height = Utilities.convertDpToPixel(headerHeightInDP, context);
		
		//Initialize the styles
		final LinearLayout viewTabButtons = (LinearLayout) mInflater.inflate(tabsLayout, null, false);
		final LinearLayout viewTabButtonsHeader = (LinearLayout) mInflater.inflate(tabsLayout, null, false);
		
		//Set the upper menu
		FrameLayout framelayout_tab_style_layout = (FrameLayout) ((Activity) context).findViewById(R.id.framelayout_tab_style_layout);
		LinearLayout layout_menu_parent = new LinearLayout(context);
		layout_menu_parent.setOrientation(LinearLayout.VERTICAL);
		// The id lets ResponsiveScrollView find this container. It starts GONE until the bar is
		// pinned.
		layout_menu_parent.setId(R.id.layout_menu_parent);
		layout_menu_parent.setVisibility(View.GONE);
		
		viewTabButtonsHeader.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Utilities.convertDpToPixel(50f, context)));
		layout_menu_parent.addView(viewTabButtonsHeader);
		framelayout_tab_style_layout.addView(layout_menu_parent);

		//Add the view flipper
		vf = (ViewFlipper)viewTabBar.findViewById(R.id.tab_bar_content_flipper);
		// With measureAllChildren off, the flipper measures only the shown page, so a short tab is
		// not given the height of the tallest one.
		vf.setMeasureAllChildren(false);
		vf.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		
		// Child i of the button layout is paired with tabs.get(i), so tabs needs at least as many
		// entries as the layout has children, or get throws IndexOutOfBoundsException.
		for(int i = 0; i < viewTabButtons.getChildCount(); i++) {
			vf.addView(mInflater.inflate(tabs.get(i).contentLayout, vf, false));

			ImageView curTab = (ImageView) viewTabButtons.getChildAt(i);
			final int tabIndex = i;
			curTab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectOneTab(tabIndex);
					vf.setDisplayedChild(tabIndex);
					if (tabs.get(tabIndex).onClickHandler != null) {
						Message msg = new Message();
						// dispatchMessage calls the handler at once on the clicking thread rather
						// than queueing the empty message.
						tabs.get(tabIndex).onClickHandler.dispatchMessage(msg);
					} else
						Log.d(TAG, tabIndex + " bar was null");
				}
			});
			tabButtons.add(curTab);
		}
		
		// The pinned copy's buttons are wired with the same index mapping, so a click in either
		// copy gives the same result.
		for(int i = 0; i < viewTabButtonsHeader.getChildCount(); i++) {
			vf.addView(mInflater.inflate(tabs.get(i).contentLayout, vf, false));

			ImageView curTab = (ImageView) viewTabButtonsHeader.getChildAt(i);
			final int tabIndex = i;
			curTab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectOneTab(tabIndex);
					vf.setDisplayedChild(tabIndex);
					if(tabs.get(tabIndex).onClickHandler != null) {
						Message msg = new Message();
						tabs.get(tabIndex).onClickHandler.dispatchMessage(msg);
					} else
						Log.d(TAG, tabIndex + " bar was null");
				}
			});
			tabButtonsHeader.add(curTab);
		}
		
		LinearLayout linearlayout_tab_bar_parent = (LinearLayout) viewTabBar.findViewById(R.id.linearlayout_tab_bar_parent);
		linearlayout_tab_bar_parent.addView(viewTabButtons);
		Log.d(TAG, "Background for parent: " + layoutParent.getBackground());
		layoutParent.addView(viewTabBar);
	}
	
	/**
	 * Lets code select a tab without a click; the index must be valid for both button lists and
	 * the flipper.
	 */
	public void selectTab(int tab) {
		selectOneTab(tab);
    	vf.setDisplayedChild(tab);
	}
	
	/**
	 * Selects tabId and clears every other button, first in the in-content list and then in the
	 * pinned list.
	 */
	private void selectOneTab(int tabId) {
		tabButtons.get(tabId).setSelected(true);
		for(int i = 0; i < tabButtons.size(); i++) 
			if(i != tabId)
				tabButtons.get(i).setSelected(false);
		
		tabButtonsHeader.get(tabId).setSelected(true);
		for(int i = 0; i < tabButtonsHeader.size(); i++) 
			if(i != tabId)
				tabButtonsHeader.get(i).setSelected(false);
	}
}
