/*
 * Binds user timeline entries to list rows, each with an HTML heading, an optional icon and an
 * optional photo. getView first works out the layout id, heading view id, photo URL, icon and text
 * from the entry's Product, Campaign or ActivityType. It then reuses or inflates a row and applies
 * the photo, icon and heading to it. Photos load through the shared BridevelActivity.imageLoader,
 * and each photo ImageView's tag records the URL last bound to it.
 */
package com.bridevel.android.adapters;

import android.app.Activity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridevel.android.BridevelActivity;
import com.bridevel.android.Models.UserTimelineActivity;
import com.bridevel.android.R;
import com.bridevel.android.constant.Utilities;

import java.util.List;

public class ActivityTimelineAdapter extends ArrayAdapter<UserTimelineActivity> {
	private Activity context;
	private List<UserTimelineActivity> userTimelineActivities;
	Animation fade_in;
	int[] size;
	private String TAG = "ActivityTimelineAdapter";
	
	public ActivityTimelineAdapter(Activity context, List<UserTimelineActivity> userActs) 
	{
		super(context, R.layout.layout_list_user_activity_basic, userActs);
		this.context = context;
		this.userTimelineActivities = userActs;
		fade_in = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		size = Utilities.GetScreenDimensions(context);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View row = view;
		UserTimelineActivity curTimeline = userTimelineActivities.get(position);
		// These defaults hold when no branch below matches. A null entry, or a DataEdit with an
		// unlisted field name, shows "None" with the basic layout and no icon (-1).
		String imageUrl = "";
		String name = "None";
		int resid = R.layout.layout_list_user_activity_basic;
		int headerTextView = R.id.user_activity_txt_heading;
		int imgIcon = -1;
		
		if (curTimeline != null) 
		{
			if (curTimeline.Product != null) 
			{
				// ImageUrl is read without a null check, so a non-null Product must carry a
				// non-null ImageUrl. Replacing the substring turns ".../s_thumb/a.jpg" into
				// ".../medium/a.jpg".
				if (curTimeline.Product.ImageUrl.length() > 0) 
				{
					resid = R.layout.layout_list_user_activity_image;
					imageUrl = curTimeline.Product.ImageUrl.replace("s_thumb", "medium");
				}
				
				// The name is wrapped in <b> tags because the heading is rendered with
				// Html.fromHtml at the end of getView.
				name = context.getResources().getString(R.string.Scanned) + " <b>" + curTimeline.Product.Name + "</b>";
				imgIcon = R.drawable.scanned;
			}
			else if (curTimeline.Campaign != null) 
			{
				if (curTimeline.Campaign.ImageUrl.length() > 0) 
				{
					resid = R.layout.layout_list_user_activity_image;
					imageUrl = curTimeline.Campaign.ImageUrl;
					
				}
				
				name = context.getResources().getString(R.string.Joined) + " <b>" + curTimeline.Campaign.Name + "</b>";
				imgIcon = R.drawable.joined;
			}
			else 
			if (curTimeline.ActivityType.equals("DataEdit")) 
			{
				if (curTimeline.EditableFieldName.equals("wikipedia_url"))
				{
					imgIcon = R.drawable.wikipedia;
					name = context.getResources().getString(R.string.added_wikipedia) + " " + curTimeline.EditableName;
				}
				else
				if (curTimeline.EditableFieldName.equals("website_url"))
				{
					imgIcon = R.drawable.site;
					name = context.getResources().getString(R.string.added_website) + " " + curTimeline.EditableName;
				}
				else
				if (curTimeline.EditableFieldName.equals("phone_number"))
				{
					imgIcon = R.drawable.phone;
					name = context.getResources().getString(R.string.added_phone) + " " + curTimeline.EditableName;
				}
				else
				if (curTimeline.EditableFieldName.equals("email_address"))
				{
					imgIcon = R.drawable.joined;
					name = context.getResources().getString(R.string.added_email) + " " + curTimeline.EditableName;
				}
				else
				if (curTimeline.EditableFieldName.equals("facebook_url"))
				{
					imgIcon = R.drawable.facebook;
					name = context.getResources().getString(R.string.added_facebook) + " " + curTimeline.EditableName;
				}
				else
				if (curTimeline.EditableFieldName.equals("twitter_id"))
				{
					imgIcon = R.drawable.twitter;
					name = context.getResources().getString(R.string.added_twitter) + " " + curTimeline.EditableName;
				}
				else
				if (curTimeline.EditableFieldName.equals("address"))
				{
					imgIcon = R.drawable.location;
					name = context.getResources().getString(R.string.added_address) + " " + curTimeline.EditableName;
				}
			}
			else
			if (curTimeline.ActivityType.equals("Product"))
			{
				imgIcon = R.drawable.scanned;
				name = context.getResources().getString(R.string.added_product) + " " + curTimeline.ProductName;
			}
			
			
			// Use the heading that belongs to the image layout when there's a photo
			if (imageUrl.length() > 0) 
			{
				headerTextView = R.id.user_activity_txt_image_heading;
			}
		}
		
		ViewHolder viewHolder;
		
		// resid and headerTextView take effect only when a row is inflated. A recycled row keeps
		// the layout and holder it was first built with, unless a photo needs an image row it lacks.
		if (row == null || (imageUrl.length() > 0 && ((ViewHolder) row.getTag()).image == null)) 
		{
			viewHolder = new ViewHolder();
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(resid, null);
			viewHolder.text = (TextView) row.findViewById(headerTextView);
			// Rows inflated without a photo keep image null, which is what lets the recycling test
			// above detect that a photo row must be inflated.
			if (imageUrl.length() > 0) 
			{
				viewHolder.image = (ImageView) row.findViewById(R.id.user_activity_img_image_heading);
			}
			row.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) row.getTag(); 
		}
		
		if (viewHolder.image != null) 
		{
		    if (imageUrl.length() > 0) 
			{
				// Campaign photos become a full-width banner 150dp high, center-cropped. Product
				// photos wrap their content, fit-center, with 20 pixels of bottom padding.
				if (curTimeline.Campaign != null && viewHolder.image != null) 
				{
					
					Log.d(TAG, "Got campaign: " + name);
					LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							Utilities.convertDpToPixel(150,context)
						);
					lParams.gravity = Gravity.CENTER;
					viewHolder.image.setPadding(0,0,0,0);
					viewHolder.image.setLayoutParams(lParams);
					viewHolder.image.setScaleType(ScaleType.CENTER_CROP);
					
				}
				else 
				{
					LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT
						);
					lParams.gravity = Gravity.CENTER;
					viewHolder.image.setPadding(0,0,0,20);
					viewHolder.image.setLayoutParams(lParams);
					viewHolder.image.setScaleType(ScaleType.FIT_CENTER);
				}
		    	
				try {
					// This clears the previous photo when the row last showed a different URL. On
					// a view's first bind the tag is null, and the resulting NullPointerException
					// is swallowed, leaving the drawable as is.
					if (!viewHolder.image.getTag().toString().equals(imageUrl) && viewHolder.image.getDrawable() != null && imageUrl.length() > 0) 
					{
						viewHolder.image.setImageDrawable(null);
					}
				} catch (Exception e) {
				}
				
				// Storing the URL lets the comparison above detect, on the next bind, that the
				// photo belongs to another entry.
				viewHolder.image.setTag(imageUrl); 
				BridevelActivity.imageLoader.DisplayImage(imageUrl, viewHolder.image);
				viewHolder.image.setVisibility(View.VISIBLE);
				
			}
		    else {
		    	// A recycled photo row bound to an entry without a photo hides its image, so the
		    	// heading stands alone.
		    	viewHolder.image.setImageDrawable(null);
		    	viewHolder.image.setVisibility(View.GONE);
			}
		}
		
		// Set icon below heading
		if (imgIcon > -1) 
		{
			// Looked up on every bind. When no branch picks an icon, the icon is cleared.
			viewHolder.icon = (ImageView) row.findViewById(R.id.img_user_activity_image);
			if (viewHolder.icon != null) 
			{
				viewHolder.icon.setImageDrawable(context.getResources().getDrawable(imgIcon));
			}
		}
		else
		{
			viewHolder.icon = (ImageView) row.findViewById(R.id.img_user_activity_image);
			if (viewHolder.icon != null)
			{
				viewHolder.icon.setImageDrawable(null);
			}
		}
		
		viewHolder.text.setText(Html.fromHtml(name));
		
	    return row;
	}
	
	/**
	 * One holder is cached per row through setTag. Its image stays null for rows inflated without
	 * a photo, and icon is refreshed on each bind.
	 */
	static class ViewHolder {
		public ImageView image;
		public ImageView icon;
		public TextView text;
	}
}
