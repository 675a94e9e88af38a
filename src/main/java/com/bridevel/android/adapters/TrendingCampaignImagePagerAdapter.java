/*
 * Pages featured campaigns from a JSONArray. Each page is a TrendingCampaignGalleryPageFragment
 * built from the campaign_image, name and id strings of the object at its position.
 */
package com.bridevel.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.bridevel.android.fragments.TrendingCampaignGalleryPageFragment;

import org.json.JSONArray;
import org.json.JSONException;

public class TrendingCampaignImagePagerAdapter extends FragmentPagerAdapter {

	private JSONArray featured_campaigns;
	private int count;

	public TrendingCampaignImagePagerAdapter(FragmentManager fm, JSONArray campaigns) 
	{
		super(fm);
		this.featured_campaigns = campaigns;
		// The length is fixed here, so objects added to the array later are never paged.
		count = featured_campaigns.length();
	}

	@Override
	public Fragment getItem(int position) 
	{
		String img = "";
		String title = "";
		String id = "";
		
		// A missing key throws and skips the remaining reads. For example, a missing "name" yields
		// the image but an empty title and id.
		try {
			img = featured_campaigns.getJSONObject(position).getString("campaign_image");
			title = featured_campaigns.getJSONObject(position).getString("name");
			id = featured_campaigns.getJSONObject(position).getString("id");
			
		} catch (JSONException e) {
			
		}
		
		Fragment fragment = TrendingCampaignGalleryPageFragment.newInstance(img,id,title);
		return fragment;
	}

	@Override
	public int getCount() 
	{
		return count;
	}
	// Pages are never torn down
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		
	}
}
