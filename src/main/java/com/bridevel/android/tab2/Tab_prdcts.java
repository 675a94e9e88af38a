/*
 * Shows a grid of product categories loaded from the bundled product.json asset. onCreateView
 * inflates the layout and calls getCampaignCategories, which reads the asset and passes the text
 * to Parsedata to fill list and attach a CamCatAdapter. Tapping a cell stores the item's name and
 * id in static fields of Utils and then starts ProductDetail. When the tab becomes visible, it
 * records "2" under the tabValue shared key and sets Utils.frnd_tab. Names are matched exactly,
 * including case and spaces, to choose drawables and localized labels.
 */
package com.bridevel.android.tab2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevel.android.R;
import com.bridevel.android.bean.camp_prdct_item;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.imageloader.imgldr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tab_prdcts extends Fragment implements View.OnClickListener
{

    View rootView;
    Typeface Regular;
    /**
     * Shared by reference with the adapter, so the grid displays exactly what Parsedata appended
     * here.
     */
    ArrayList<camp_prdct_item> list = new ArrayList<camp_prdct_item>();
    GridView grid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        rootView=inflater.inflate(R.layout.tab_prdcts, container, false);
        Regular =  Typeface.createFromAsset(getResources().getAssets(), "Biko_Regular.otf");
        
        grid = (GridView)rootView.findViewById(R.id.tab3_grid);
        
        // The fragment can keep this list across view recreation; clearing it stops each new view
        // from appending the products a second time.
        list.clear();
        getCampaignCategories();
        return rootView;
    }
    
    @Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// getActivity is null before the fragment is attached, and hints can arrive that early, so
		// both writes wait until it is attached and visible.
		if (isVisibleToUser && getActivity() != null) {
			Utils.frnd_tab = 1;
			Utils.saveSharedData(getActivity(), "tabValue", "2");
		}
	}
    
    private void getCampaignCategories() 
	{ 
    	// Reads the asset line by line and joins the lines without separators. A close failure is
    	// caught inside the finally block, so the gathered text still reaches Parsedata. Only a
    	// failure to open the asset skips parsing.
    	AssetManager assetManager = getActivity().getAssets();
        try {
        	 InputStream inputStream = assetManager.open("product.json");
             BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
             StringBuilder total = new StringBuilder();
             
             String line;
             try { 
				while ((line = r.readLine()) != null) 
				 {
					total.append(line);
				 } 
			} catch (Exception e) {
				AirbrakeNotifier.notify(e);
			} finally {
				try {
					r.close();
				} catch (IOException e) {
					AirbrakeNotifier.notify(e);
				}
			}
             
            Parsedata(total.toString());
        } catch (IOException e) {
        	AirbrakeNotifier.notify(e);
        }
		
	}  
	
	private void Parsedata(String s) 
	{
		try 
		{
	        // Each array element must hold string fields id, name and color. Malformed text or a
	        // missing key jumps to the catch before the adapter is built, so any entries parsed
	        // earlier sit in list but are never shown.
	        JSONArray ja = new JSONArray(s); 
	        for(int i = 0 ; i < ja.length() ; i++)
	        {
	        	JSONObject jo = ja.getJSONObject(i);	        	
	        	list.add(new camp_prdct_item(jo.getString("id"),jo.getString("name"),jo.getString("color")));
	        }	        
	        // Uses the raw_camp_cat row layout, so getView below looks up that layout's view ids.
	        CamCatAdapter adapter = new CamCatAdapter(getActivity(), R.layout.raw_camp_cat, list);
            grid.setAdapter(adapter);
	    }           
	    catch (Exception e) 
	    {
	    	AirbrakeNotifier.notify(e);
	    }		
	}
    
    @Override
	public void onClick(View v) 
    {
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {    	   	
    		super.onCreate(savedInstanceState);  		    	
    		// Runs before onCreateView, so the notifier is registered with its resource key before
    		// any load step can pass it an exception.
    		AirbrakeNotifier.register(getActivity(), getResources().getString(R.string.airbrake));   	
    }
    
    /**
     * Keeps a reference to the fragment's list, not a copy, so getCount tracks its current size.
     */
    public class CamCatAdapter extends BaseAdapter
    {
    	Context context;
    	ArrayList<camp_prdct_item> data;
    	int resource;
    	LayoutInflater inflater;
    	ImageView Icon;
    	imgldr imageLoader;
    	Typeface typeface;

    	public CamCatAdapter(Activity act, int Resource, ArrayList<camp_prdct_item> arrayList) 
    	{
    		context = act;
    		resource = Resource;
    		data = arrayList;
    		imageLoader=new imgldr(context);
    		typeface =  Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Regular.otf");
    		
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
    	public View getView(int position, View convertView, ViewGroup parent) 
    	{
    		View row = convertView;
    		Viewholder holder = null;
    		// Rows are always inflated anew; convertView is not reused
    		if (holder == null) 
    		{
    			inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			row = inflater.inflate(resource, parent, false);
    			holder = new Viewholder();
    			
    			holder.itemholder = data.get(position);
    			holder.Name = (TextView) row.findViewById(R.id.raw_camp_cat_name);
    			holder.raw = (RelativeLayout)row.findViewById(R.id.raw_camp_cat);
    			holder.Icon = (ImageView)row.findViewById(R.id.raw_camp_cat_img);
    			
    			// Each cell is one third of Utils.width wide and 15 pixels taller. The icon is
    			// half of the cell width less 20. With Utils.width 720, the cell is 240 by 255 and
    			// the icon is (240 - 20) / 2 = 110 square.
    			holder.raw.getLayoutParams().height = (Utils.width / 3) + 15;
    			holder.raw.getLayoutParams().width = Utils.width / 3;
    			holder.Icon.getLayoutParams().width = (Utils.width / 3 - 20) / 2;
    			holder.Icon.getLayoutParams().height = (Utils.width / 3 - 20) / 2;

    			holder.Name.setTypeface(typeface);

    			holder.Name.setText(loadCategoryName(holder.itemholder.getName()));
    			
    			// setBackground needs API level 16 or later, so earlier versions call
    			// setBackgroundDrawable.
    			if (Build.VERSION.SDK_INT < 16) 
    			{		
    				holder.raw.setBackgroundDrawable(getResources().getDrawable(loadCategoryImage(holder.itemholder.getName())));
				} else {
					holder.raw.setBackground(getResources().getDrawable(loadCategoryImage(holder.itemholder.getName())));
				}
    		}
    		
    		// The listener is re-attached on each bind, so the cell opens the product it currently
    		// shows.
    		rowClick(holder);
    		return row;
    	}

    	private void rowClick(final Viewholder holder)
    	{
    		holder.raw.setOnClickListener(new View.OnClickListener() 
        	{          		
    			@Override
    			public void onClick(View v) 
    			{    				
    				// ProductDetail receives the title and id only through these Utils statics,
    				// not Intent extras, so they are written before startActivity.
    				Utils.prdct_list_title = holder.itemholder.getName();
    				Utils.prdct_list_id = holder.itemholder.getId();
    				Intent i = new Intent(getActivity(), ProductDetail.class);	    		 
            		startActivity(i);
            		getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    			}
    		});
    	}        

    	class Viewholder {
    		TextView Title, Name;
    		ImageView Icon;
    		RelativeLayout raw;
    		camp_prdct_item itemholder;
    	}
    	
    }
    
    // Maps a product category name to its background drawable
    private int loadCategoryImage(String s )
	{
		// Compares the raw name exactly, with no case or space normalization, so "food" or "Home
		// &Kitchen" does not match and gets prod_hardware_1.
		return s.equals("Food")?R.drawable.prod_food :
		   s.equals("Beauty")?R.drawable.prod_beauty :
		   s.equals("Personal Care")?R.drawable.prod_personal :
		   s.equals("Entertainment")?R.drawable.prod_entertainment :
		   s.equals("Clothing")?R.drawable.prod_clothing :
		   s.equals("Home & Kitchen")?R.drawable.prod_home_kitchen :
		   s.equals("Baby Products")?R.drawable.prod_baby :
		   s.equals("Bed & Bath")?R.drawable.prod_bed_bath :
		   s.equals("Pet Supplies")?R.drawable.prod_pets :
		   s.equals("Electronics")?R.drawable.prod_electronics :
		   s.equals("Hardware")?R.drawable.prod_hardware :
		   s.equals("Sports & Outdoors")?R.drawable.prod_outroors :
		   s.equals("Automotive")?R.drawable.prod_automotive :
		   s.equals("Patio & Garden")?R.drawable.prod_padio_garden :
		   s.equals("Toys & Games")?R.drawable.prod_games :
		   s.equals("Appliances")?R.drawable.prod_applilances :
		R.drawable.prod_hardware_1;
	}
	
	// Maps a product category name to its localized display label
	private String loadCategoryName(String s)
	{	    	
		// Uses the same exact-match keys as loadCategoryImage, so a new category needs an entry in
		// both. An unmatched name gets the prdct_office string.
		return s.equals("Food")?getResources().getString(R.string.prdct_food) :
			   s.equals("Beauty")?getResources().getString(R.string.prdct_beauty) :
			   s.equals("Personal Care")?getResources().getString(R.string.prdct_personal) :
			   s.equals("Entertainment")?getResources().getString(R.string.prdct_entertainment) :
				s.equals("Clothing")?getResources().getString(R.string.prdct_clothing) :
					s.equals("Home & Kitchen")?getResources().getString(R.string.prdct_home) :
					s.equals("Baby Products")?getResources().getString(R.string.prdct_baby) :
			       s.equals("Bed & Bath")?getResources().getString(R.string.prdct_bed) :
			       s.equals("Pet Supplies")?getResources().getString(R.string.prdct_pet) :
			       s.equals("Electronics")?getResources().getString(R.string.prdct_electronics) :
			       s.equals("Hardware")?getResources().getString(R.string.prdct_hardware) :
					s.equals("Sports & Outdoors")?getResources().getString(R.string.prdct_sports) :
					s.equals("Automotive")?getResources().getString(R.string.prdct_automotive) :
					s.equals("Patio & Garden")?getResources().getString(R.string.prdct_patio) :
					s.equals("Toys & Games")?getResources().getString(R.string.prdct_toys) :
					s.equals("Appliances")?getResources().getString(R.string.prdct_appliances) :
				       getResources().getString(R.string.prdct_office);
	}
}
