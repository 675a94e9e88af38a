/*
 * Shows search results with their name and an icon. The icon is fetched from the result's URL
 * through the shared BridevelActivity.imageLoader, or falls back to a built-in drawable chosen by
 * the result's Class.
 */
package com.bridevel.android.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridevel.android.BridevelActivity;
import com.bridevel.android.Models.SearchResult;
import com.bridevel.android.R;

import java.util.List;

public class SearchResultAdapter extends ArrayAdapter<SearchResult> {
	private Activity context;
	private List<SearchResult> searchResults;
	Animation fade_in;
	
	public SearchResultAdapter(Activity context, List<SearchResult> searchResults) 
	{
		super(context, R.layout.layout_list_search_results, searchResults);
		this.context = context;
		this.searchResults = searchResults;
		fade_in = AnimationUtils.loadAnimation(context, R.anim.fade_in);
	}
	
	@Override
	public int getCount() { return searchResults.size(); }
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		LinearLayout row = (LinearLayout) view;
		SearchResult curRestuls = searchResults.get(position);
		ViewHolder viewHolder;
		
		// A row is inflated only when none is recycled, and its views are cached in a holder
		// through setTag.
		if (row == null) 
		{
			viewHolder = new ViewHolder();
			LayoutInflater inflater = context.getLayoutInflater();
			row = (LinearLayout) inflater.inflate(R.layout.layout_list_search_results, null);
			viewHolder.text = (TextView) row.findViewById(R.id.search_result_title);
			viewHolder.image = (ImageView) row.findViewById(R.id.search_result_icon);
			row.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) row.getTag(); 
		}
		
		viewHolder.text.setText(curRestuls.Name);
		
		// Sets the icon on every bind, so a recycled row shows the current result's icon.
		if (curRestuls.Image_url != null && curRestuls.Image_url.length() > 0) 
		{
			// Every "original/" segment becomes "s_thumb/", so ".../original/x.png" loads
			// ".../s_thumb/x.png".
			String temp = curRestuls.Image_url.replace("original/", "s_thumb/");
			BridevelActivity.imageLoader.DisplayImage(temp, viewHolder.image);
			
		}
		else {
			// Class must be non-null when there is no image URL. "Campaign" gets campaign_new, and
			// any other value gets the product drawable.
			if (curRestuls.Class.equals("Campaign")) 
			{
				viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.campaign_new));
			}
			else {
				viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.product));
			}
			
		}
		
		return row;
	}
	
	static class ViewHolder {
		public ImageView image;
		public TextView text;
	}
}
