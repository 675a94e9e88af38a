package com.bridevel.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bridevel.android.R;

/**
 * The "More" tab of Invitefrnd: invites through any other app the device has (share chooser),
 * with the same pre-typed message the contacts tab sends by SMS.
 */
public class TabFragmentMore extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Button share = new Button(getActivity());
		share.setText(R.string.invite_friends);
		share.setGravity(Gravity.CENTER);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_TEXT, getString(R.string.pre_typed_invite_msg));
				startActivity(Intent.createChooser(send, getString(R.string.invite_friends)));
			}
		});
		return share;
	}
}
