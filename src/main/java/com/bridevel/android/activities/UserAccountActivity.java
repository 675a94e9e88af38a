package com.bridevel.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bridevel.android.BridevelActivity;
import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.constant.myInterface;
import com.bridevel.android.tab5.MyAccount;

/**
 * The signed-in user's own account, opened from the Home profile icon: hosts the MyAccount
 * fragment that the Account tab of MainActivity shows.
 */
public class UserAccountActivity extends ParentActivity implements myInterface {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame_layout);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame, new MyAccount()).commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// EditProfile's Log out (request 100): the sign-in screen, as the Account tab shows with no token.
		if (requestCode == 100 && resultCode == RESULT_OK && "logout".equals(Utils.from)) {
			Intent i = new Intent(this, BridevelActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
	}

	@Override
	public void Back() {
		onBackPressed();
	}

	@Override
	public void Replacefragment(Fragment newFragment) {
		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right)
				.replace(R.id.contentFrame, newFragment).addToBackStack(null).commit();
	}

	@Override
	public void ExploreBack() {
		onBackPressed();
	}
}
