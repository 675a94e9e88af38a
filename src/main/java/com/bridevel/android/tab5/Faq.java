package com.bridevel.android.tab5;

/**
 * The faq page of the backend, shown as Terms shows the terms.
 */
public class Faq extends Terms {

	@Override
	protected String page() {
		return "faq";
	}
}
