/*
 * Turns a ranked list of MostMsg entries into rows for an Android list view, following the same
 * steps as the friends-action adapter. The constructor keeps the caller's list and one imgldr.
 * getView inflates a new row for each position and fills it from that position's MostMsg.
 * Positions 0, 1 and 2 carry gold, silver and bronze medals, and every later position shows a
 * round badge with its 1-based rank.
 */
package com.bridevel.android.tab2.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevel.android.MyApplication;
import com.bridevel.android.R;
import com.bridevel.android.bean.MostMsg;
import com.bridevel.android.constant.CustomImage;
import com.bridevel.android.imageloader.imgldr;

import java.util.ArrayList;

public class AdapterMostMessaged extends BaseAdapter {
	Context context;
    int resource;
    /**
     * The caller's list, read directly by getCount, getItem and getView, so its size is the row
     * count.
     */
    ArrayList<MostMsg> data;
    LayoutInflater inflater;
    imgldr imageLoader;
 
    public AdapterMostMessaged(Activity context, int resource, ArrayList<MostMsg> data) {
    	
        this.context = context;
        this.resource= resource;
        this.data=data;
       
        // A single imgldr serves all rows of this adapter.
        imageLoader=new imgldr(this.context);
    }
    
    
    @Override
    public int getCount() {
            return data.size();
    }
    
    
    @Override
    public Object getItem(int position) {
            return data.get(position);
    }

    @Override
    public long getItemId(int position) {
            return 0;
    }
    
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is ignored and row is always null here, so every call inflates and binds
            // a new view.
            View row = null;
            final Viewholder holder;
            if (row == null) {
                    inflater = (LayoutInflater) context
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Passing the parent with false gives the row correct layout params without
                    // adding it to the parent.
                    row = inflater.inflate(resource, parent, false);
                    // Assigned only inside this block; it is not attached to the row with setTag.
                    holder = new Viewholder();
                    holder.itemholder=data.get(position);
                    holder.No = (TextView) row.findViewById(R.id.no);
                    holder.Name = (TextView) row.findViewById(R.id.name);
                    holder.Profile = (CustomImage) row.findViewById(R.id.profileImg);
                    holder.Rank= (TextView) row.findViewById(R.id.tvNo);
                    holder.Rank.setTypeface(MyApplication.BIKO_REGULAR);
                    holder.Medal=(ImageView)row.findViewById(R.id.medal);
                    // Example: for a list of five, rows 0 to 2 get medal images and rows 3 and 4
                    // get the round badge.
                    if(position==0){
                    	holder.Medal.setImageResource(R.drawable.gold);
                    }else if(position==1){
                    	holder.Medal.setImageResource(R.drawable.silver);
                    }else if(position==2){
                    	holder.Medal.setImageResource(R.drawable.bronze);
                    }else{
                    	holder.Medal.setImageResource(R.drawable.round);
                    	 // Integer addition runs first, so position 4 displays "5".
                    	 holder.Rank.setText(position+1+"");
                    }
                    
                    holder.Name.setTypeface(MyApplication.BIKO_REGULAR);
                    holder.Name.setText(holder.itemholder.getUsername());
                     holder.No.setTypeface(MyApplication.BIKO_BOLD);
                     // getAchievement fills the bold No field, and the name uses the regular face.
                     holder.No.setText(holder.itemholder.getAchievement());
                     imageLoader.DisplayImage(holder.itemholder.getAvatar_url(), holder.Profile);
            }
            return row;

    }

    class Viewholder {
    	
    	RelativeLayout raw;
        MostMsg itemholder;
        TextView Name, No,Rank;
        CustomImage Profile;
        ImageView Medal;
    }
}
