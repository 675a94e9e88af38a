/*
 * Shows a grid of campaign categories read from the bundled categories.json asset, plus two fixed
 * entries for trending and popular campaigns. onCreateView inflates the layout, styles three
 * labels and wires the two fixed entries to onClick. It then calls getCampaignCategories, which
 * reads the asset and hands the text to Parsedata to fill list and attach a CamCatAdapter to the
 * grid. Every tap, on a fixed entry or a grid cell, writes a title, URL and id into static fields
 * of Utils and then starts CampaignList, so those fields are set before the activity launches.
 * Category names are normalized to lowercase underscore form to pick both a background drawable
 * and a localized label.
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
import com.bridevel.android.bean.camp_cat_item;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.imageloader.imgldr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tab_campaign extends Fragment implements View.OnClickListener{

    View rootView;
    Typeface Regular;
    TextView t1, t2, t3;
    RelativeLayout rlMostPop, rlTrandNow;
    /**
     * Filled by Parsedata and handed to the adapter by reference, so the grid shows whatever this
     * list holds.
     */
    ArrayList<camp_cat_item> list = new ArrayList<camp_cat_item>();
    GridView grid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.tab_campaign, container, false);
        Regular =  Typeface.createFromAsset(getResources().getAssets(), "Biko_Regular.otf");

        t1=(TextView)rootView.findViewById(R.id.tab1_tv1);
        t2=(TextView)rootView.findViewById(R.id.tab1_tv2);
        t3=(TextView)rootView.findViewById(R.id.tab1_tv3);
        
        t1.setTypeface(Regular);
        t2.setTypeface(Regular);
        t3.setTypeface(Regular);
        
        rlMostPop = (RelativeLayout)rootView.findViewById(R.id.tab1_most_pop);
        rlTrandNow = (RelativeLayout)rootView.findViewById(R.id.tab1_trand_now);
        rlTrandNow.setOnClickListener(this);
        rlMostPop.setOnClickListener(this);
        grid = (GridView)rootView.findViewById(R.id.tab1_grid);
        
        // The fragment and this list can outlive the view, so without clearing, a second
        // onCreateView would append every category again and the grid would show duplicates.
        list.clear();
        getCampaignCategories();
        return rootView;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {    	   	
    		super.onCreate(savedInstanceState);  		    	
    		// onCreate runs before onCreateView, so the notifier is registered, with a key from
    		// string resources, before any load step below can pass it an exception.
    		AirbrakeNotifier.register(getActivity(), getResources().getString(R.string.airbrake));   	
    }
    
    private void getCampaignCategories() 
	{ 
    	// Reads the whole asset line by line and joins the lines without separators, which JSON
    	// parsing does not need. A read error is reported, but the text gathered so far is still
    	// parsed. A failure to open, or an IOException from close in the finally block, goes to
    	// the outer catch, so Parsedata is skipped.
    	AssetManager assetManager = getActivity().getAssets();
        try {
        	 InputStream inputStream = assetManager.open("categories.json");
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
				r.close();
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
	        // Expects a top-level array whose objects each carry string fields id, name, image and
	        // color. getString throws on a missing key, and the catch then ends the loop before
	        // the adapter is built. Entries parsed before the bad one stay in list, but the grid
	        // gets no adapter and stays empty. An empty array yields an adapter with zero cells.
	        JSONArray ja = new JSONArray(s); 
	        for(int i = 0 ; i < ja.length() ; i++)
	        {
	        	JSONObject jo = ja.getJSONObject(i);	        	
	        	list.add(new camp_cat_item(jo.getString("id"),jo.getString("name"),jo.getString("image"),jo.getString("color")));
	        }	        
	        CamCatAdapter adapter = new CamCatAdapter(getActivity(), R.layout.raw_camp_cat, list);
            grid.setAdapter(adapter);
	    }           
	    catch (Exception e) 
	    {
	    	AirbrakeNotifier.notify(e);
	    }		
	}
    
    @Override
	public void setUserVisibleHint(boolean isVisibleToUser) 
    {
		super.setUserVisibleHint(isVisibleToUser);
		// Hints can arrive before the fragment is attached, when getActivity is null. Once
		// attached and visible, the tab stores "0" under the shared tabValue key.
		if (isVisibleToUser && getActivity() != null) {
			Utils.saveSharedData(getActivity(), "tabValue", "0");
		}
	}    
    
    @Override
	public void onClick(View v) 
    {
		// Both branches pass data to CampaignList only through static fields in Utils, so those
		// fields are set before startActivity. The id is the literal "N", whereas grid taps use a
		// category's own id. The transition call slides the new screen in from the right.
		if(v == rlTrandNow)
		{
			Utils.camp_list_title = "Trending Now";
			Utils.camp_list_url = Utils.CAMPAIGN_MORE;
			Utils.camp_list_id = "N";
			Intent i = new Intent(getActivity(), CampaignList.class);	    		 
    		startActivity(i);
    		getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}
		if(v == rlMostPop)
		{
			Utils.camp_list_title = "Most Popular";
			Utils.camp_list_url = Utils.CAMPAIGN_POP;
			Utils.camp_list_id = "N";
			Intent i = new Intent(getActivity(), CampaignList.class);	    		 
    		startActivity(i);
    		getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}
	}
    
    /**
     * Holds the fragment's list by reference rather than a copy, so getCount and getItem read the
     * same entries Parsedata added.
     */
    public class CamCatAdapter extends BaseAdapter
    {
    	Context context;
    	ArrayList<camp_cat_item> data;
    	int resource;
    	LayoutInflater inflater;
    	ImageView Icon;
    	imgldr imageLoader;
    	Typeface typeface;

    	public CamCatAdapter(Activity act, int Resource, ArrayList<camp_cat_item> arrayList) 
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
    			
    			// Each cell is a third of Utils.width wide and 15 pixels taller than wide. The
    			// icon is a square of half the cell width less 20. With Utils.width 1080, the cell
    			// is 360 by 375 and the icon is (360 - 20) / 2 = 170. Integer division drops any
    			// remainder.
    			holder.raw.getLayoutParams().height = (Utils.width / 3) + 15;
    			holder.raw.getLayoutParams().width = Utils.width / 3;
    			holder.Icon.getLayoutParams().width = (Utils.width / 3 - 20) / 2;
    			holder.Icon.getLayoutParams().height = (Utils.width / 3 - 20) / 2;

    			holder.Name.setTypeface(typeface);

    			// Label and background both come from the raw item name. A name matching no known
    			// key gets the last fallback in each mapping.
    			holder.Name.setText(loadCategoryName(holder.itemholder.getName()));
    			
    			// setBackground exists only from API level 16, so older devices use
    			// setBackgroundDrawable instead.
    			if (Build.VERSION.SDK_INT < 16) 
    			{		
    				holder.raw.setBackgroundDrawable(getResources().getDrawable(loadCategoryImage(holder.itemholder.getName())));
				} else {
					holder.raw.setBackground(getResources().getDrawable(loadCategoryImage(holder.itemholder.getName())));
				}
    		}
    		
    		// The listener is attached on every getView call, so a cell always launches the item
    		// it was just bound to.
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
    				// Like the fixed entries, this sets the Utils statics before launching, here
    				// with the category's own name as the title, the category URL and the category
    				// id.
    				Utils.pop = 1;
    				Utils.camp_list_title = holder.itemholder.getName();
    				Utils.camp_list_url = Utils.CAMPAIGN_CAT;
    				Utils.camp_list_id = holder.itemholder.getId();
    				Intent i = new Intent(getActivity(), CampaignList.class);	    		 
            		startActivity(i);
            		getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    			}
    		});
    	}        

    	class Viewholder {
    		TextView Title, Name;
    		ImageView Icon;
    		RelativeLayout raw;
    		camp_cat_item itemholder;
    	}    	
    }    
    
    // Maps a category name to its background drawable
    private int loadCategoryImage(String s)
    {
    	// Lowercasing with a fixed English locale keeps the result the same whatever the device
    	// language. For example, "Human Rights" becomes "human_rights" and matches. Any unmatched
    	// name falls through to women_right.
    	s = s.toLowerCase(Locale.ENGLISH);
    	s = s.replace(" ", "_");
    	return s.equals("animal_welfare")?R.drawable.animal_welfare :
				   s.equals("civil_rights")?R.drawable.civil_rights :
				   s.equals("criminal_justice")?R.drawable.criminal_justice :
				   s.equals("economic_justice")?R.drawable.economic_justice :
				   s.equals("education")?R.drawable.education :
				   s.equals("environment")?R.drawable.environment :
				   s.equals("food")?R.drawable.food :
				   s.equals("health")?R.drawable.health :
				   s.equals("human_rights")?R.drawable.human_rights :
			       s.equals("human_trafficking")?R.drawable.human_trafficking :
					s.equals("immigration")?R.drawable.immigration :
					   s.equals("labor")?R.drawable.labor :
						   s.equals("lgbtq_rights")?R.drawable.lgbtq :
					       s.equals("other")?R.drawable.other :
						   s.equals("social_responsibility")?R.drawable.social_responsibility :
					       s.equals("veterans")?R.drawable.veterans :
					       R.drawable.women_right;
    }
    
    // Maps a category name to its localized display label
    private String loadCategoryName(String s)
    {
    	// Uses the same normalization and the same keys as loadCategoryImage, so a new category
    	// needs an entry in both. An unmatched name gets the category_womens_rights string.
    	s=s.toLowerCase(Locale.ENGLISH);
    	s=s.replace(" ", "_");
    	
    	return s.equals("animal_welfare")?getResources().getString(R.string.category_animal_welfare) :
				s.equals("civil_rights")?getResources().getString(R.string.category_civil_rights) :
			       s.equals("criminal_justice")?getResources().getString(R.string.category_criminal_justice) :
				      s.equals("economic_justice")?getResources().getString(R.string.category_economic_justice) :
						s.equals("education")?getResources().getString(R.string.category_education) :							
						s.equals("environment")?getResources().getString(R.string.category_environment) :
							s.equals("food")?getResources().getString(R.string.category_food) :
								   s.equals("health")?getResources().getString(R.string.category_health) :
									   s.equals("human_rights")?getResources().getString(R.string.category_human_rights) :
								           s.equals("human_trafficking")?getResources().getString(R.string.category_human_trafficking) :
										s.equals("immigration")?getResources().getString(R.string.category_immigration) :
										       s.equals("labor")?getResources().getString(R.string.category_labor) :									   
											   s.equals("lgbtq_rights")?getResources().getString(R.string.category_lgbtq) :
											   s.equals("other")?getResources().getString(R.string.category_other) :
											   s.equals("social_responsibility")?getResources().getString(R.string.category_social_responsibility) :
											   s.equals("veterans")?getResources().getString(R.string.category_veterans) :
								       getResources().getString(R.string.category_womens_rights);
    }
}
