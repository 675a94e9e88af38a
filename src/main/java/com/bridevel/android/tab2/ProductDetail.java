package com.bridevel.android.tab2;

import android.os.Bundle;

import com.bridevel.android.constant.Utils;
import com.bridevel.android.tab3.Product_Category;

/**
 * The products of the category picked in Explore or search (Utils.prdct_list_id /
 * prdct_list_title): the category grid of Product_Category for that category.
 */
public class ProductDetail extends Product_Category {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Utils.CATID = Utils.prdct_list_id;
		Utils.CATNAME = Utils.prdct_list_title;
		super.onCreate(savedInstanceState);
	}
}
