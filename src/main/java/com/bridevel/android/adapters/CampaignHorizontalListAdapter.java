/*
 * Binds ProductCampItem entries to list rows. Each row shows the item's title, a label and
 * background colour picked from its avoid-or-support value, and a campaign image. The image is
 * handed to the image loader together with the item's dominant colour string. The constructor
 * creates the loader and the inflater once. getView inflates a row from the given layout resource,
 * finds its views by id and fills them from the item at that position.
 */
package com.bridevel.android.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevel.android.R;
import com.bridevel.android.bean.ProductCampItem;
import com.bridevel.android.imageloader.imgldr;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class CampaignHorizontalListAdapter extends ArrayAdapter<ProductCampItem> {
	
	Context context;
	int resource;
	
	/**
	 * Holds the row's child views after they are found by id, and is stored on the row with
	 * setTag.
	 */
	class Viewholder
	{
		RelativeLayout raw,bar;
		TextView Title,Name;
		RoundedImageView Icon;
		
	}
	boolean isAvoidOrSupport;
	
	imgldr il;//imageloader
	LayoutInflater inflater;
	public CampaignHorizontalListAdapter(Context context1, int resource1,
			@SuppressWarnings("rawtypes") ArrayList objects, boolean isAvoidOrSupport) {
		super(context1, resource1, objects);
		context=context1;
		resource=resource1;
		this.isAvoidOrSupport=isAvoidOrSupport;
		il = new imgldr(context);//Init imageloader
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View r=null;
		Viewholder holder;
		
			if(r==null)
			{
				// attachToRoot is false so the list view adds the row itself, while parent still
				// supplies the layout params.
				r=inflater.inflate(resource, parent, false);
				holder=new Viewholder();
				holder.Title=(TextView)r.findViewById(R.id.raw_prdct_camp_title);
				holder.Name=(TextView)r.findViewById(R.id.raw_prdct_camp_name);
				holder.Icon=(RoundedImageView)r.findViewById(R.id.raw_prdct_camp_img);
				r.setTag(holder);
			}
			else
				holder=(Viewholder)r.getTag();
			
			ProductCampItem Item = getItem(position);
			
			holder.Title.setText(Item.getTitle());
			// Only a value of exactly 1 gives the supporting text and the blue background on the
			// next line; 0 or any other value gives avoiding and the avoid colour.
			holder.Name.setText(context.getString(Item.getAvoidOrSupport()==1?R.string.supporting:R.string.avoiding));
			holder.Name.setBackgroundColor(ContextCompat.getColor(context, Item.getAvoidOrSupport()==1?R.color.color_bg_blue_light:R.color.color_bg_avoid_product));

			il.DisplayImageWithDominantColor(Item.getCampaign_image_url(), holder.Icon, Item.getDomainant_image_color());
			
		
		return r;
	}


}
