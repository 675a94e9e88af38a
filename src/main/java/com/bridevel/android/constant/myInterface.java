/*
 * Three callbacks: two back actions and one taking a replacement Fragment.
 */
package com.bridevel.android.constant;

import android.support.v4.app.Fragment;

public interface myInterface {

	// Custom back press handling.
	public void Back();
	public void Replacefragment(Fragment newFragment);
	public void ExploreBack();
}
