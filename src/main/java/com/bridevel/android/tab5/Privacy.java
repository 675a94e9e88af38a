package com.bridevel.android.tab5;

/**
 * The privacy page of the backend, shown as Terms shows the terms.
 */
public class Privacy extends Terms {

	@Override
	protected String page() {
		return "privacy";
	}
}
