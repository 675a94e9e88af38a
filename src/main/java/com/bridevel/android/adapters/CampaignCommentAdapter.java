/*
 * Shows campaign comments as rows, each holding a header, the comment content rendered as HTML,
 * and an avatar. Avatars download through Utilities.DownloadImageTask, whose handler callback
 * fades the image in.
 */
package com.bridevel.android.adapters;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridevel.android.Models.Campaign;
import com.bridevel.android.R;
import com.bridevel.android.constant.Utilities;

import java.util.List;

public class CampaignCommentAdapter extends ArrayAdapter<Campaign.Comment> {
	private Activity context;
	private List<Campaign.Comment> comments;
	Animation fade_in;
	
	public CampaignCommentAdapter(Activity context, List<Campaign.Comment> comments) 
	{
		super(context, R.layout.layout_list_campaign_comments, comments);
		this.context = context;
		this.comments = comments;
		fade_in = AnimationUtils.loadAnimation(context, R.anim.fade_in);
	}
	
	@Override
	public int getCount() { return comments.size(); }
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LinearLayout row = (LinearLayout) view;
		Campaign.Comment curRestuls = comments.get(position);
		ViewHolder viewHolder;
		
		if (row == null) 
		{
			viewHolder = new ViewHolder();
			LayoutInflater inflater = context.getLayoutInflater();
			row = (LinearLayout) inflater.inflate(R.layout.layout_list_campaign_comments, null);
			viewHolder.text = (TextView) row.findViewById(R.id.txt_layout_list_campaign_comments);
			viewHolder.desc = (TextView) row.findViewById(R.id.txt_desc_layout_list_campaign_content);
			viewHolder.image = (ImageView) row.findViewById(R.id.img_layout_list_campaign_comments);
			row.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) row.getTag(); 
		}
		
		// The header joins username and created_at with a single space, for example "ann 2 hours
		// ago".
		viewHolder.text.setText(curRestuls.username + " " + curRestuls.created_at);
		viewHolder.desc.setText(Html.fromHtml(curRestuls.comment_content));
		
		// Clearing the drawable first means the getDrawable() == null test below passes, so a
		// non-empty avatar URL starts a download on every bind.
		viewHolder.image.setImageDrawable(null);
		// Placeholder avatar when the commenter has none
		if (curRestuls.avatar_url == null) 
		{
			// The placeholder is set as the background, which is separate from the image drawable
			// cleared above. An empty-string avatar_url matches neither branch and leaves the
			// image empty.
			viewHolder.image.setBackground(context.getResources().getDrawable(R.drawable.profile_small));
		}
		else if (curRestuls.avatar_url != null && curRestuls.avatar_url.length() > 0 && viewHolder.image.getDrawable() == null) 
		{
			final ImageView image = viewHolder.image;
			new Utilities.DownloadImageTask(image, new Handler(new Handler.Callback() {
				
				@Override
				public boolean handleMessage(Message msg) {
					// Add animation and set image visible
					// when new image is done loading
					image.setAnimation(fade_in);
					image.setVisibility(View.VISIBLE);
					
					return false;
				}
			})).execute(curRestuls.avatar_url); 
		}
		
		return row;
	}
	
	static class ViewHolder {
		public ImageView image;
		public TextView text;
		public TextView desc;
	}
}
