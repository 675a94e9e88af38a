/*
 * Lists campaigns by name and image, and opens CampaignActivity with the campaign id when a row is
 * tapped. Each bind with an image URL starts a Utilities.DownloadImageTask whose handler callback
 * fades the ImageView in.
 */
package com.bridevel.android.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridevel.android.CampaignActivity;
import com.bridevel.android.Models.Campaign;
import com.bridevel.android.R;
import com.bridevel.android.constant.Utilities;

import java.util.List;

public class CampaignAdapter extends ArrayAdapter<Campaign> {
	private Activity context;
	private List<Campaign> campaigns;
	Animation fade_in;
	
	public CampaignAdapter(Activity context, List<Campaign> campaigns) 
	{
		super(context, R.layout.layout_list_campaigns, campaigns);
		this.context = context;
		this.campaigns = campaigns;
		fade_in = AnimationUtils.loadAnimation(context, R.anim.fade_in);
	}
	
	@Override
	public int getCount() { return campaigns.size(); }
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		LinearLayout row = (LinearLayout) view;
		final Campaign curRestuls = campaigns.get(position);
		ViewHolder viewHolder;
		
		// A row is inflated only when none is offered for recycling, and its views are cached in a
		// holder through setTag.
		if (row == null) 
		{
			viewHolder = new ViewHolder();
			LayoutInflater inflater = context.getLayoutInflater();
			row = (LinearLayout) inflater.inflate(R.layout.layout_list_campaigns, null);
			viewHolder.text = (TextView) row.findViewById(R.id.campaign_list_title);
			viewHolder.image = (ImageView) row.findViewById(R.id.campaign_list_icon);
			row.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) row.getTag(); 
		}
		
		viewHolder.text.setText(curRestuls.name);
		// A null or empty campaign_image skips the download.
		if (curRestuls.campaign_image != null && curRestuls.campaign_image.length() > 0) 
		{
			final ImageView image = viewHolder.image;
			// A new task and handler are created on every bind, recycled rows included. The
			// callback runs when a message reaches this handler and returns false.
			new Utilities.DownloadImageTask(image, new Handler(new Handler.Callback() {
				
				@Override
				public boolean handleMessage(Message msg) {
					// Add animation and set image visible
					// when new image is done loading
					image.setAnimation(fade_in);
					image.setVisibility(View.VISIBLE);
					
					return false;
				}
			})).execute(curRestuls.campaign_image); 
		}
		
		else
		{
			// Without an image URL, the picture left over from the row's previous campaign is
			// cleared.
			viewHolder.image.setImageDrawable(null);
		}
		
		// The listener is replaced on every bind so that it captures this position's campaign.
		// That is why curRestuls is final.
		row.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
				Intent intent = new Intent(context, CampaignActivity.class);
				intent.putExtra("id", curRestuls.id);
				context.startActivity(intent);
			}
		});
		
		return row;
	}
	
	static class ViewHolder {
		public ImageView image;
		public TextView text;
	}
}
