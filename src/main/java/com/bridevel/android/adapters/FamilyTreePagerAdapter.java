/*
 * Pages through family tree items, building one FamilyTreePageFragment from the item at each
 * position.
 */
package com.bridevel.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bridevel.android.Models.FamilyTreeItem;
import com.bridevel.android.fragments.FamilyTreePageFragment;

import java.util.List;

public class FamilyTreePagerAdapter extends FragmentPagerAdapter {

	private List<FamilyTreeItem> familyTreeItemList;
	private int count;
	
	public FamilyTreePagerAdapter(FragmentManager fm, List<FamilyTreeItem> familyTreeItems) 
	{
		super(fm);
		this.familyTreeItemList = familyTreeItems;
		// count is a snapshot of the size taken at construction. getCount reads the list each
		// time, so later changes to the list are reflected in it.
		count = familyTreeItemList.size();
	}

	@Override
	public Fragment getItem(int position) 
	{
		Fragment fragment = FamilyTreePageFragment.newInstance(familyTreeItemList.get(position));
		return fragment;
	}

	@Override
	public int getCount() 
	{
		return familyTreeItemList.size();
	}

}
