/*
 * Shows one family tree entry as a page. newInstance copies the item's name and image URL into the
 * fragment arguments, and onCreateView reads them back to fill the single-item layout.
 */
package com.bridevel.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridevel.android.Models.FamilyTreeItem;
import com.bridevel.android.R;

public class FamilyTreePageFragment extends Fragment {

	/**
	 * The values go into the arguments Bundle rather than fields so they are still there if the
	 * system recreates the fragment. Both are read from curItem at once, so a null item throws
	 * here.
	 */
	public static FamilyTreePageFragment newInstance(FamilyTreeItem curItem) {

		FamilyTreePageFragment pageFragment = new FamilyTreePageFragment();
		Bundle bundle = new Bundle();
		bundle.putString("name", curItem.name);
		bundle.putString("image_url", curItem.image_url);
		pageFragment.setArguments(bundle);
		return pageFragment;
	}

	private String TAG = "FamilyTreePageFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		String name = getArguments().getString("name");
		String image_url = getArguments().getString("image_url");

		View view = inflater.inflate(R.layout.layout_family_tree_single_item, container, false);
		
		// The entry's name is written into the view with id txt_family_tree_company.
		TextView txtFamilyTreeTitle = (TextView) view.findViewById(R.id.txt_family_tree_company);
		
		txtFamilyTreeTitle.setText(name);
		
		return view;
	}
}
