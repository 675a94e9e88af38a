/*
 * Shows one trending campaign as a pager page, with the image URL, id and title passed in the
 * arguments Bundle. onAttach keeps the activity so onCreate can load the fade-in animation from
 * it. onCreateView then inflates the layout, fills the id and title text views, and starts
 * Utilities.DownloadImageTask with a Handler whose callback applies that animation and makes the
 * image view visible. The order matters: the handler reads fade_in, which exists only once
 * onCreate has run.
 */
package com.bridevel.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevel.android.R;
import com.bridevel.android.constant.Utilities;

public class TrendingCampaignGalleryPageFragment extends Fragment {

	private Activity activity;
	private Animation fade_in;
	public static TrendingCampaignGalleryPageFragment newInstance(String imageUrl, String id, String title) {

		TrendingCampaignGalleryPageFragment trendingCampaignGalleryFragment = new TrendingCampaignGalleryPageFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", imageUrl);
		bundle.putString("id", id);
		bundle.putString("title", title);
		trendingCampaignGalleryFragment.setArguments(bundle);
		return trendingCampaignGalleryFragment;
	}

	/*
	 * Called before onCreateView
	 */
	@Override
	public void onAttach(Activity activity) {

		this.activity  = activity;
		super.onAttach(activity);
	}

	/*
	 * Called before onCreateView
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This depends on onAttach having already stored the activity, because the animation is
		// loaded from that context.
		fade_in =  AnimationUtils.loadAnimation(this.activity, R.anim.fade_in);
		super.onCreate(savedInstanceState);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		String url = getArguments().getString("url");
		String id = getArguments().getString("id");
		String title = getArguments().getString("title");
		

		View view = inflater.inflate(R.layout.layout_trending_campaign_fragment, container, false);

		final ImageView imageView = (ImageView) view.findViewById(R.id.imgTrendingCampaign);
		
		// The Handler is created here on the main thread, so handleMessage changes the ImageView
		// on that thread, whichever thread the download task posts from.
		Handler handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
               
            	// Image has already been loaded so fade it in
        		imageView.setAnimation(fade_in);
        		imageView.setVisibility(View.VISIBLE);

            	// Returning false lets the Handler's own handleMessage run after this callback.
            	// For a plain Handler that method does nothing.
            	return false;
            }
        });
		
		
		// Use an async task to load the image
		new Utilities.DownloadImageTask(imageView, handler).execute(url);
		
		final TextView txtCampaignTitle = (TextView) view.findViewById(R.id.txtTrendingCampaignTitle);
		TextView txtCampaignId = (TextView) view.findViewById(R.id.txtTrendingCampaignId);
		txtCampaignId.setText(id);
		txtCampaignTitle.setText(title);
		
		return view;
	}
}
