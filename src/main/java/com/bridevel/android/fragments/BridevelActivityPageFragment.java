/*
 * Supplies the pages of a pager-style screen. Each fragment carries its page index as a string
 * argument, and when its view is created it inflates one of three layouts chosen by that index.
 */
package com.bridevel.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridevel.android.R;

public class BridevelActivityPageFragment extends Fragment {

	/**
	 * Stores the index in the arguments Bundle rather than a field, so the system can rebuild the
	 * fragment with the same page. The index is stored as text.
	 */
	public static BridevelActivityPageFragment newInstance(Integer page) {

		BridevelActivityPageFragment pageFragment = new BridevelActivityPageFragment();
		Bundle bundle = new Bundle();
		bundle.putString("page", page.toString());
		pageFragment.setArguments(bundle);
		return pageFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		String strPage = getArguments().getString("page");
		// Page "0" gets the activity stream layout and "1" gets discover. Any other value, such as
		// "2", keeps this account layout. The stored value is a string, so the checks use equals.
		int curFragment = R.layout.layout_account;
		if (strPage.equals("0"))
			curFragment = R.layout.layout_activity_stream;
		else if (strPage.equals("1"))
			curFragment = R.layout.layout_discover;

		View view = inflater.inflate(curFragment, container, false);

		return view;
	}

}
