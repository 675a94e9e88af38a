/*
 * Fragment that hosts a three-tab pager for campaigns, people and products, with a sliding tab
 * strip, a search field that opens Search, and an invite button. TabAdapter creates the tab
 * fragments. The page-change listener reloads the people tab each time it is selected, finding it
 * by the tag FragmentPagerAdapter gives it. onResume returns to the first tab only when no token
 * is stored and Utils.frnd_tab is 0, and getItem sets frnd_tab to 1 whenever it creates a tab.
 */
package com.bridevel.android.tab2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.bridevel.android.Invitefrnd;
import com.bridevel.android.R;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.PagerSlidingTabStrip;
import com.bridevel.android.constant.Utils;

public class Explore extends Fragment {
	/**
	 * Static and reassigned on each onCreateView. onResume relies on pager having been set here.
	 */
	static ViewPager pager;
	static PagerSlidingTabStrip tabs;
	public boolean enableProgressOnTabs;
	Typeface typeface;
	private static Context mContext;
	View rootView;

	@Override
	public void onResume() {
		super.onResume();
		String token = Utils.getSharedData(getActivity(), "token", "");
		// With a stored token, the current page is left unchanged.
		if (token.length() > 0) {

		}
		else if (Utils.frnd_tab == 0) {
			pager.setCurrentItem(0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.explore, container, false);
		AirbrakeNotifier.register(getActivity(), getResources().getString(R.string.airbrake));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		} else {
			((RelativeLayout) rootView.findViewById(R.id.relativeLayout34)).setVisibility(View.GONE);
		}

		rootView.findViewById(R.id.btnInviteFriends).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), Invitefrnd.class);
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			}
		});

		mContext = getActivity().getApplicationContext();
		tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
		pager = (ViewPager) rootView.findViewById(R.id.pager);
		typeface = Typeface.createFromAsset(getResources().getAssets(), "Biko_Bold.otf");
		rootView.findViewById(R.id.explore_ed_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i4 = new Intent(getActivity(), Search.class);
				startActivity(i4);
				getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			}
		});
		// Hides the soft keyboard if some view in the activity still has focus.
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int i) {
				if (i == 1) {
					enableProgressOnTabs = true;
					// FragmentPagerAdapter tags its fragments as "android:switcher:" plus the
					// pager id plus ":" plus the position. f is null until the people tab has been
					// created, and in that case nothing is reloaded.
					ExploreTabPeople f = (ExploreTabPeople)getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
					if (f != null) {
						f.initUserData();
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});

		// The tab strip reads the pager's adapter, so setViewPager has to come after setAdapter.
		pager.setAdapter(new TabAdapter(getChildFragmentManager()));
		tabs.setViewPager(pager);
		return rootView;
	}

	public class TabAdapter extends FragmentPagerAdapter {
		final int PAGE_COUNT = 3;
		private String titles[];

		public TabAdapter(FragmentManager fm) {
			super(fm);
			// The title order matches the positions in getItem: campaigns, people, products.
			titles = new String[]{getResources().getString(R.string.campaigns).toUpperCase(), getResources().getString(R.string.search_people).toUpperCase(), getResources().getString(R.string.product).toUpperCase()};

		}

		@Override
		public Fragment getItem(int position) {
			// A position outside 0 to 2 would return null, but getCount limits positions to those
			// three.
			Fragment fragment = null;
			switch (position) {

				case 0:
					// Setting frnd_tab to 1 stops a later onResume from forcing the pager back to
					// the first tab.
					Utils.frnd_tab = 1;
					Tab_campaign ftab1=new Tab_campaign();
					fragment=ftab1;
					break;
				case 1:
					Utils.frnd_tab = 1;
					ExploreTabPeople ftab2 = new ExploreTabPeople();
					fragment = ftab2;
					break;
				case 2:
					Utils.frnd_tab=1;
					Tab_prdcts fragmenttab3=new Tab_prdcts();
					fragment=fragmenttab3;
					break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}
	}

	private void setTranslucentStatus(boolean on) {

		Window win = getActivity().getWindow();

		WindowManager.LayoutParams winParams = win.getAttributes();

		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {

			winParams.flags |= bits;

		} else {

			winParams.flags &= ~bits;

		}

		win.setAttributes(winParams);
	}
}
