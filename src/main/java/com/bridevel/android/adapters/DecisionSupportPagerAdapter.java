package com.bridevel.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bridevel.android.fragments.DecisionSupportFragment;

/**
 * One DecisionSupportFragment page per campaign message of YesNoDecisionScreen. A
 * FragmentPagerAdapter, so the screen can find its pages by their "android:switcher:" tag.
 */
public class DecisionSupportPagerAdapter extends FragmentPagerAdapter {

	private int count;

	public DecisionSupportPagerAdapter(FragmentManager fm, int count)
	{
		super(fm);
		this.count = count;
	}

	@Override
	public Fragment getItem(int position)
	{
		return DecisionSupportFragment.newInstance(position);
	}

	@Override
	public int getCount()
	{
		return count;
	}
}
