/*
 * Shows the signed-in user's account screen as a support-library Fragment. onCreateView sets up
 * the shared Universal Image Loader, binds the header counters and five horizontal strips, clears
 * the static lists and starts getAccounts. getAccounts posts the stored token to the account
 * endpoint, then on the UI thread fills the lists, attaches one adapter per strip and shows or
 * hides each section according to the JSON. Tapping a product item stores its id in ProductID and
 * barcode_scan_id and runs Lookup, which posts to the scan endpoint and opens AvoidProducts when
 * the reply holds a product. Whenever the avatar finishes loading, DownloadTask blurs it off the
 * main thread and sets the result as the cover background.
 */
package com.bridevel.android.tab5;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevel.android.R;
import com.bridevel.android.bean.AddedProduct;
import com.bridevel.android.bean.IncompleteProduct;
import com.bridevel.android.bean.MyFavItem;
import com.bridevel.android.bean.ProductCampItem;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.CustomImage;
import com.bridevel.android.constant.HorizontalListView;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.constant.myInterface;
import com.bridevel.android.imageloader.imgldr;
import com.bridevel.android.tab1.CampaignFragment;
import com.bridevel.android.tab2.activity.CampaignDetailActivity;
import com.bridevel.android.tab3.AvoidProducts;
import com.bridevel.android.tab3.ScanditSDKBarcodeActivity;
import com.jabistudio.androidjhlabs.filter.GaussianFilter;
import com.jabistudio.androidjhlabs.filter.util.AndroidUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyAccount extends Fragment implements View.OnClickListener {
	/**
	 * Loaded from assets in onCreateView; CampAdapter reads Bold from this outer class, so
	 * adapters may only be built after the view has been created.
	 */
	Typeface Bold, Regular;
	TextView title, val1, val2, val3, val4, val5;
	View rootView, btnFollower, btnFollowing;
	RelativeLayout main, cover;
	RelativeLayout btnAction, btnDiverted, btnSpent, btnEditPro,
			btnFavMore, btnScanMore, r0, r1, r2, r3, relhor0, relhor, relhor1,
			relhor2, btnCampMore, btnAddedMore, btnIncMore, relaCamp;
	RelativeLayout back;
	CustomImage ProfileImg;
	/**
	 * Static so the image-loading callbacks and DownloadTask can reach the Activity; it is set in
	 * onCreateView and overwritten each time the view is recreated.
	 */
	private static Context mContext;
	HorizontalListView lv1, lv2, lv3, lv4, lv0;
	/**
	 * Forwarded to AvoidProducts by Lookup. The incomplete-actions strip sets it from the tapped
	 * item, and every other strip resets it to an empty string before each lookup.
	 */
	String barcode_scan_id = "";
	/**
	 * Static lists shared with the adapters, which keep references to these same list objects.
	 * onCreateView clears all five before getAccounts refills them, because the parse loops only
	 * ever append.
	 */
	public static ArrayList<ProductCampItem> prdctcamp = new ArrayList<ProductCampItem>();
	public static ArrayList<MyFavItem> favlist = new ArrayList<MyFavItem>();
	public static ArrayList<com.bridevel.android.bean.MyScan> scanlist = new ArrayList<com.bridevel.android.bean.MyScan>();
	public static ArrayList<AddedProduct> addedlist = new ArrayList<AddedProduct>();
	public static ArrayList<IncompleteProduct> incompletelist = new ArrayList<IncompleteProduct>();
	/**
	 * Read by Lookup.doInBackground; each strip's click listener assigns it immediately before
	 * calling new Lookup().execute().
	 */
	String ProductID;
	imgldr localImageLoader;
	/**
	 * Universal Image Loader singleton, initialised in onCreateView and used for the avatar both
	 * in onResume and in the getAccounts reply.
	 */
	ImageLoader imageLoader;
	ImageView tempImg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers AirbrakeNotifier with the key held in R.string.airbrake before any view work;
		// the rest of the class reports caught exceptions through AirbrakeNotifier.notify.
		AirbrakeNotifier.register(getActivity(), getResources().getString(R.string.airbrake));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.myaccount, container, false);

		// The disc-cache directory under external storage is created first with mkdirs, which
		// simply returns false when the directory already exists. Any exception in this block is
		// reported, and the view is built anyway.
		try {
			final String CACHE_DIR = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/.temp_tmp";
			new File(CACHE_DIR).mkdirs();
			File cacheDir = StorageUtils.getOwnCacheDirectory(getActivity(),
					CACHE_DIR);

			// Default options for every displayImage call: cache on disc, scale exactly to the
			// target view, and decode as RGB_565, which uses two bytes per pixel instead of four
			// and has no alpha channel.
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
					.cacheOnDisc(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).build();

			// The disc cache has no size limit, and the memory cache holds weak references, so the
			// garbage collector may reclaim decoded bitmaps at any time.
			ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
					getActivity())
					.defaultDisplayImageOptions(defaultOptions)
					.discCache(new UnlimitedDiscCache(cacheDir))
					.memoryCache(new WeakMemoryCache());

			ImageLoaderConfiguration config = builder.build();
			// ImageLoader is a process-wide singleton, so this configuration is the one seen by
			// every later ImageLoader.getInstance() caller.
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
		} catch (Exception e) {
			AirbrakeNotifier.notify(e);
		}

		// API 19 is the first level with FLAG_TRANSLUCENT_STATUS. Below it, the relativeLayout34
		// view is set to GONE instead.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		} else {
			((RelativeLayout) rootView.findViewById(R.id.relativeLayout34))
					.setVisibility(View.GONE);
		}

		// Captured before any adapter, callback or DownloadTask that reads mContext is created.
		mContext = getActivity();
		localImageLoader = new imgldr(getActivity());

		rootView.findViewById(R.id.set).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Utils.gotoTwitter is reset to 0 before Settings opens; the Intent
						// carries no extras.
						Utils.gotoTwitter = 0;
						Intent i = new Intent(getActivity(), Settings.class);
						startActivity(i);
						getActivity().overridePendingTransition(
								R.anim.pull_in_right, R.anim.push_out_left);
					}
				});

		rootView.findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Leaves through the host activity's back handling; no transition override
						// is applied on this path.
						getActivity().onBackPressed();
						Log.i("back", "clicked");

					}

				});

		main = (RelativeLayout) rootView.findViewById(R.id.main);

		ProfileImg = (CustomImage) rootView.findViewById(R.id.profileImg);
		title = (TextView) rootView.findViewById(R.id.action_title);

		Bold = Typeface.createFromAsset(getResources().getAssets(),
				"Biko_Bold.otf");
		Regular = Typeface.createFromAsset(getResources().getAssets(),
				"Biko_Regular.otf");
		title.setTypeface(Bold);
		// Shows the username cached in shared data straight away. getAccounts later overwrites it
		// with the server's value when the reply contains a user object.
		title.setText(Utils.getSharedData(getActivity(), "username", ""));

		// lv1 holds campaigns, lv0 incomplete actions, lv2 favorites, lv3 scans and lv4 added
		// products, matching the adapters that getAccounts attaches to each.
		lv1 = (HorizontalListView) rootView.findViewById(R.id.campList);
		lv2 = (HorizontalListView) rootView.findViewById(R.id.lv2);
		lv3 = (HorizontalListView) rootView.findViewById(R.id.lv3);
		lv4 = (HorizontalListView) rootView.findViewById(R.id.lv4);
		lv0 = (HorizontalListView) rootView.findViewById(R.id.lv0);
		relaCamp = (RelativeLayout) rootView.findViewById(R.id.relaCamp);

		btnAction = (RelativeLayout) rootView.findViewById(R.id.rlActions);
		btnDiverted = (RelativeLayout) rootView.findViewById(R.id.rlDiverted);
		btnSpent = (RelativeLayout) rootView.findViewById(R.id.rlSpent);
		btnFollower = rootView.findViewById(R.id.rlFollowers);
		btnFollowing = rootView.findViewById(R.id.rlFollowing);
		btnEditPro = (RelativeLayout) rootView.findViewById(R.id.rlProfile);

		btnFavMore = (RelativeLayout) rootView.findViewById(R.id.FavSee);

		relhor = (RelativeLayout) rootView.findViewById(R.id.relhor);
		r1 = (RelativeLayout) rootView.findViewById(R.id.r1);

		btnScanMore = (RelativeLayout) rootView.findViewById(R.id.ScanSee);
		relhor1 = (RelativeLayout) rootView.findViewById(R.id.relhor1);
		r2 = (RelativeLayout) rootView.findViewById(R.id.r2);

		btnAddedMore = (RelativeLayout) rootView.findViewById(R.id.AddedSee);
		btnCampMore = (RelativeLayout) rootView.findViewById(R.id.CampSee);
		btnIncMore = (RelativeLayout) rootView.findViewById(R.id.IncSee);

		relhor2 = (RelativeLayout) rootView.findViewById(R.id.relhor2);
		relhor0 = (RelativeLayout) rootView.findViewById(R.id.relhor0);
		r3 = (RelativeLayout) rootView.findViewById(R.id.r3);

		cover = (RelativeLayout) rootView.findViewById(R.id.cover);

		r0 = (RelativeLayout) rootView.findViewById(R.id.r0);

		// All eleven tiles share this fragment's onClick, which tells them apart by comparing view
		// references.
		btnAction.setOnClickListener(this);
		btnDiverted.setOnClickListener(this);
		btnSpent.setOnClickListener(this);
		btnFollower.setOnClickListener(this);
		btnFollowing.setOnClickListener(this);
		btnEditPro.setOnClickListener(this);
		btnFavMore.setOnClickListener(this);
		btnScanMore.setOnClickListener(this);
		btnAddedMore.setOnClickListener(this);
		btnCampMore.setOnClickListener(this);
		btnIncMore.setOnClickListener(this);

		TextView tvRela = (TextView) rootView.findViewById(R.id.tvRela);
		TextView myFav = (TextView) rootView.findViewById(R.id.myFav);
		TextView myScan = (TextView) rootView.findViewById(R.id.myscan);
		TextView tvAdded = (TextView) rootView.findViewById(R.id.tvadded);
		TextView tvInc = (TextView) rootView.findViewById(R.id.tvInc);

		TextView see = (TextView) rootView.findViewById(R.id.see);
		TextView see0 = (TextView) rootView.findViewById(R.id.see0);
		TextView see1 = (TextView) rootView.findViewById(R.id.see1);
		TextView see2 = (TextView) rootView.findViewById(R.id.see2);
		TextView see3 = (TextView) rootView.findViewById(R.id.see3);

		TextView info1 = (TextView) rootView.findViewById(R.id.info1);
		TextView info2 = (TextView) rootView.findViewById(R.id.info2);
		TextView info3 = (TextView) rootView.findViewById(R.id.info3);
		TextView info4 = (TextView) rootView.findViewById(R.id.info4);
		TextView info5 = (TextView) rootView.findViewById(R.id.info5);

		tvRela.setTypeface(Regular);
		myFav.setTypeface(Regular);
		myScan.setTypeface(Regular);
		tvAdded.setTypeface(Regular);
		tvInc.setTypeface(Regular);
		see.setTypeface(Regular);
		see0.setTypeface(Regular);
		see1.setTypeface(Regular);
		see2.setTypeface(Regular);
		see3.setTypeface(Regular);
		info1.setTypeface(Regular);
		// Only info2 and info5 take the bold face; the other labels use the regular one.
		info2.setTypeface(Bold);
		info3.setTypeface(Regular);
		info4.setTypeface(Regular);
		info5.setTypeface(Bold);

		val1 = (TextView) rootView.findViewById(R.id.val1);
		val2 = (TextView) rootView.findViewById(R.id.val2);
		val3 = (TextView) rootView.findViewById(R.id.val3);
		val4 = (TextView) rootView.findViewById(R.id.val4);
		val5 = (TextView) rootView.findViewById(R.id.val5);

		// Each strip is half the screen width tall, read from Utils.width; a width of 1080 px
		// gives strips 540 px high. The params are changed before the first layout pass, so that
		// pass picks them up.
		relhor.getLayoutParams().height = Utils.width / 2;
		relhor0.getLayoutParams().height = Utils.width / 2;
		relhor1.getLayoutParams().height = Utils.width / 2;
		relhor2.getLayoutParams().height = Utils.width / 2;
		
		tempImg = (ImageView) rootView.findViewById(R.id.tempImg);
		
		// Clearing must come before getAccounts starts. The static lists outlive this view, and
		// without the clear a second onCreateView would show every item twice.
		prdctcamp.clear();
		favlist.clear();
		addedlist.clear();
		scanlist.clear();
		incompletelist.clear();

		// Starts the account load; its progress HUD appears from onPreExecute on the main thread.
		new getAccounts().execute();

		return rootView;
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getActivity().getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Reloads the avatar every time the fragment resumes, from whatever URL Utils.user_image holds
	 * at that moment; a null or empty URL skips the load. Only onLoadingComplete acts: it hands
	 * the decoded bitmap to DownloadTask to build the blurred cover, while a failed or cancelled
	 * load leaves the current cover as it is.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (Utils.user_image != null && !Utils.user_image.isEmpty()) {
			imageLoader.displayImage(Utils.user_image, ProfileImg, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// A new task is needed for each load, since an AsyncTask instance can be
					// executed only once.
					DownloadTask mTask = new DownloadTask(mContext);
					mTask.execute(loadedImage);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
		}
	}

	private void onBackPressed() {
		getActivity().onBackPressed();
		getActivity().overridePendingTransition(R.anim.pull_in_left,
				R.anim.push_out_right);
	}

	/**
	 * The branches are independent if blocks rather than else-if, but the compared views are
	 * distinct, so at most one branch runs per click. Each branch that matches opens its screen
	 * with the right-to-left slide pair.
	 */
	@Override
	public void onClick(View n) {

		if (n == btnDiverted) {
			Intent i1 = new Intent(getActivity(), Diverted.class);
			startActivity(i1);
			getActivity().overridePendingTransition(R.anim.pull_in_right,
					R.anim.push_out_left);
		}
		if (n == btnSpent) {
			Intent i1 = new Intent(getActivity(), Spent.class);
			startActivity(i1);
			getActivity().overridePendingTransition(R.anim.pull_in_right,
					R.anim.push_out_left);
		}
		if (n == btnAction) {
			Intent i1 = new Intent(getActivity(), MyActions.class);
			startActivity(i1);
			getActivity().overridePendingTransition(R.anim.pull_in_right,
					R.anim.push_out_left);
		}
		// Both statics are assigned before startActivity. The Intent has no extras, so these
		// statics are the only values this screen leaves for Trending_product.
		if (n == btnFavMore) {
			Utils.TITLE = getString(R.string.my_favorites);
			Utils.Trending_product = Utils.MYFAV;
			Intent i1 = new Intent(getActivity(), Trending_product.class);
			startActivity(i1);
			getActivity().overridePendingTransition(R.anim.pull_in_right,
					R.anim.push_out_left);

		}
		if (n == btnAddedMore) {
			Utils.TITLE = getString(R.string.added_products);
			Utils.Trending_product = Utils.MYADDED;
			Intent i1 = new Intent(getActivity(), Trending_product.class);
			startActivity(i1);
			getActivity().overridePendingTransition(R.anim.pull_in_right,
					R.anim.push_out_left);

		}
		// Only Utils.TITLE is assigned here; Utils.Trending_product keeps whatever value it had
		// before.
		if (n == btnCampMore) {
			Utils.TITLE = getString(R.string.my_campaigns);
			Intent i1 = new Intent(getActivity(), Trending_campaign.class);
			startActivity(i1);
			getActivity().overridePendingTransition(R.anim.pull_in_right,
					R.anim.push_out_left);

		}
		if (n == btnScanMore) {
			Utils.TITLE = getString(R.string.my_scans);
			Intent i1 = new Intent(getActivity(), MyScan.class);
			startActivity(i1);
			getActivity().overridePendingTransition(R.anim.pull_in_right,
					R.anim.push_out_left);

		}

		if (n == btnFollower) {
			Intent i1 = new Intent(getActivity(), Followers.class);
			startActivity(i1);
			getActivity().overridePendingTransition(R.anim.pull_in_right,
					R.anim.push_out_left);
		}

		if (n == btnFollowing) {
			Intent i1 = new Intent(getActivity(), Following.class);
			startActivity(i1);
			getActivity().overridePendingTransition(R.anim.pull_in_right,
					R.anim.push_out_left);
		}

		// Started through the host activity, so request code 100 is delivered to the activity's
		// onActivityResult, not to this fragment's.
		if (n == btnEditPro) {
			Intent i1 = new Intent(getActivity(), EditProfile.class);
			Log.e("MyAccount", "starting actviity: " + getActivity().getClass().getName());
			getActivity().startActivityForResult(i1, 100);
			getActivity().overridePendingTransition(R.anim.pull_in_right,
					R.anim.push_out_left);
		}

	}

	/** Campaign list adapter. */
	public class CampAdapter extends BaseAdapter {

		Context context;
		int resource;
		ArrayList<ProductCampItem> data;
		LayoutInflater inflater;
		imgldr localImageLoader;
		Typeface lightTypeface;

		/**
		 * Each adapter builds its own imgldr and loads the light typeface from assets once per
		 * adapter, not once per row.
		 */
		public CampAdapter(Activity act, int resource,
				ArrayList<ProductCampItem> arrayList) {
			this.context = act;
			this.resource = resource;
			this.data = arrayList;
			localImageLoader = new imgldr(context);
			lightTypeface = Typeface.createFromAsset(context.getResources()
					.getAssets(), "Biko_Light.otf");
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		/**
		 * Every row reports id 0, so the click listeners in getAccounts index the lists by
		 * position (arg2) instead.
		 */
		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// rows are always inflated anew, never recycled
			View row = null;
			if (row == null) {
				inflater = (LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resource, parent, false);
				Viewholder holder = new Viewholder();

				// The holder is never stored as the row's tag; it only groups the lookups for this
				// single bind.
				holder.itemholder = data.get(position);
				holder.Title = (TextView) row
						.findViewById(R.id.raw_prdct_camp_title);
				holder.Name = (TextView) row
						.findViewById(R.id.raw_prdct_camp_name);
				holder.Icon = (ImageView) row
						.findViewById(R.id.raw_prdct_camp_img);
				holder.Title.setTypeface(lightTypeface);
				holder.Title
						.setText((holder.itemholder.getTitle()));
				holder.Title.setTextColor(Color.parseColor("#6E6C65"));

				holder.Name.setTypeface(Bold);
				holder.Name.setText(holder.itemholder
						.getCampaign_category_name());
				// The category colour from the server is prefixed with '#' before parsing, and
				// Color.parseColor throws IllegalArgumentException on a malformed value. A
				// campaign without a category gets the eight-digit fallback set in getAccounts,
				// which also parses.
				holder.Name.setBackgroundColor(Color.parseColor("#"
						+ holder.itemholder.getCampaign_category_color()));

				// Passes the image URL and the campaign's dominant colour to
				// imgldr.DisplayImageWithDominantColor for the icon view.
				localImageLoader
						.DisplayImageWithDominantColor(holder.itemholder
								.getCampaign_image_url(), holder.Icon, holder
								.itemholder.getDomainant_image_color());

			}
			return row;
		}

		/**
		 * Groups the row's views and its bound item for one getView call.
		 */
		class Viewholder {
			RelativeLayout raw;
			RelativeLayout bar;
			ProductCampItem itemholder;
			ImageView Icon;
			TextView Name;
			TextView Title;
		}
	}

	/**
	 * Product lookup for a tapped strip item. It reads ProductID and the token when it runs, so
	 * callers must set ProductID and barcode_scan_id before execute(). doInBackground only
	 * assembles the request pairs; the post itself starts in onPostExecute through
	 * Utilities.postData, and its reply arrives as a Message on the Handler built there.
	 */
	class Lookup extends AsyncTask<Void, Void, Void> {

		private ProgressHUD mProgressHUD;
		ArrayList<NameValuePair> pair;
		JSONObject jo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The cancel listener is empty, so dismissing the HUD by cancelling does not affect
			// the request.
			mProgressHUD = ProgressHUD.show(getActivity(), "", true, true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface arg0) {

						}
					});

		}

		@Override
		protected Void doInBackground(Void... params) {
			// The token comes from shared data, with an empty-string default when none is stored.
			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("product_id", ProductID));
			pair.add(new BasicNameValuePair("token", Utils.getSharedData(
					getActivity(), "token", "")));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Created in onPostExecute, which runs on the main thread, so the Handler is bound to
			// the main looper and its callback runs there as well.
			Utilities.postData(Utils.URL + Utils.SCAN, pair, new Handler(
					new Handler.Callback() {
						@Override
						public boolean handleMessage(Message message) {
							// The fragment may have been detached while the request was in flight;
							// getActivity() then returns null and the reply is dropped.
							if (getActivity() == null) return false;
							Bundle response = message.getData();
							// An empty error string marks success. Any other value dismisses the
							// HUD and shows the network-disconnect dialog instead.
							if (response.getString("error").length() == 0) {
								final String JsonString = response
										.getString("data");
								getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										mProgressHUD.dismiss();
										try {
											jo = new JSONObject(JsonString);
											Log.e("Response", JsonString);
											// The whole reply is kept in the static
											// Utils.JSON_SCAN. AvoidProducts receives only
											// barcode_scan_id through its Intent.
											Utils.JSON_SCAN = jo.toString();
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}

										try {
											// A reply without a product key opens nothing and
											// shows the try-again toast for Toast.LENGTH_LONG.
											if (jo.has("product")) {

												Intent i = new Intent(
														getActivity(),
														AvoidProducts.class);
												i.putExtra("barcode_scan_id",
														barcode_scan_id);
												startActivity(i);
												getActivity()
														.overridePendingTransition(
																R.anim.pull_in_right,
																R.anim.push_out_left);

											} else {
												Toast.makeText(
														getActivity(),
														getResources()
																.getString(
																		R.string.tryAgain),
														Toast.LENGTH_LONG)
														.show();
											}
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}

									}
								});
							} else {
								mProgressHUD.dismiss();
								Utilities.ShowErrorMessage("Error",
										getString(R.string.network_disconnect),
										getActivity());
							}
							// Returning false lets the Handler fall through to its own
							// handleMessage, which does nothing for a plain Handler.
							return false;
						}
					}));

		}
	}

	/**
	 * Loads the whole account screen in one request. As in Lookup, doInBackground only builds the
	 * token pair, and the post starts in onPostExecute. The reply is parsed section by section
	 * inside one try block, so an exception in any section skips every section after it.
	 */
	class getAccounts extends AsyncTask<Void, Void, Void> {

		private ProgressHUD mProgressHUD;
		ArrayList<NameValuePair> pair;
		JSONObject jo;
		String action_count, diverted_sum, supported_sum, follower_count,
				following_count;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(getActivity(), "", true, true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface arg0) {
						}
					});
		}

		@Override
		protected Void doInBackground(Void... params) {
			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("token", Utils.getSharedData(
					getActivity(), "token", "")));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The same main-looper Handler pattern as Lookup; the reply is handled on the main
			// thread.
			Utilities.postData(Utils.URL + Utils.MYACCOUNT, pair, new Handler(
					new Handler.Callback() {
						@SuppressWarnings("unused")
						@Override
						public boolean handleMessage(Message message) {
							if (getActivity() == null) return false;
							Bundle response = message.getData();
							if (response.getString("error").length() == 0) {
								final String JsonString = response
										.getString("data");
								getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// The main content is revealed before parsing, so it stays
										// visible even when a later section fails.
										main.setVisibility(View.VISIBLE);
										mProgressHUD.dismiss();
										try {

											jo = new JSONObject(JsonString);
											// optString returns an empty string when the user key
											// is absent and "null" when the server sent JSON null;
											// both cases skip the header update and keep the
											// cached username.
											if(!jo.optString("user").equals("null") && !jo.optString("user").isEmpty()) {
												JSONObject User = jo.getJSONObject("user");
												title.setText(User.getString("username"));
												// The avatar URL is written to Utils.myPic, to
												// Utils.user_image (which onResume reads on later
												// resumes) and to shared data under Utils.AVTAR_TAG.
												Utils.myPic = User.getString("avatar_url");
												Utils.user_image = User.getString("avatar_url");
												Utils.saveSharedData(getActivity(), Utils.AVTAR_TAG, User.getString("avatar_url"));
												imageLoader.displayImage(Utils.user_image, ProfileImg, new ImageLoadingListener() {
													
													@Override
													public void onLoadingStarted(String imageUri, View view) {
														
													}
													
													@Override
													public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
														
													}
													
													@Override
													public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
														DownloadTask mTask = new DownloadTask(mContext);
														mTask.execute(loadedImage);
													}
													
													@Override
													public void onLoadingCancelled(String imageUri, View view) {
														
													}
												});
											}

											// Counter values are shown exactly as sent; the two
											// sums get a dollar sign prepended, so "12.50"
											// displays as "$12.50".
											val1.setText(jo
													.getString("action_count"));
											val2.setText("$"
													+ jo.getString("diverted_sum"));
											val3.setText("$"
													+ jo.getString("supported_sum"));
											val4.setText(jo
													.getString("follower_count"));
											val5.setText(jo
													.getString("following_count"));

											// getString returns "null" for a JSON null value. A
											// missing key throws JSONException instead, which ends
											// the parse in the catch below.
											if (jo.getString("my_campaigns")
													.equals("null")) {
												// no campaign data: hide the section
												relaCamp.setVisibility(View.GONE);
											} else {
												lv1.setVisibility(View.VISIBLE);
												JSONArray campa = jo
														.getJSONArray("my_campaigns");
												Log.e("LENTH", campa.length()
														+ "");

												if (campa.length() == 0) {
													// empty list: show the "no campaigns" placeholder instead
													lv1.setVisibility(View.GONE);
													((TextView) rootView
															.findViewById(R.id.see))
															.setVisibility(View.GONE);
													relaCamp.setVisibility(View.VISIBLE);
													((RelativeLayout) rootView
															.findViewById(R.id.noCamp))
															.setVisibility(View.VISIBLE);
													
													((RelativeLayout) rootView.findViewById(R.id.noCamp)).setOnClickListener(new View.OnClickListener() {
														
														@Override
														public void onClick(View v) {
															// Tapping the placeholder swaps in CampaignFragment
															// through the host activity, which must implement
															// myInterface or the cast throws ClassCastException.
															Utils.TITLE = getString(R.string.trending_campaigns);
															Fragment fr = new CampaignFragment();
															myInterface ny = (myInterface) getActivity();
															ny.Replacefragment(fr);
														}
													});

												} else {

													for (int i = 0; i < campa
															.length(); i++) {
														JSONObject jo = campa
																.getJSONObject(i);
														String Name, Color;
														// A campaign without a category gets an empty name
														// and the eight-digit fallback colour, so
														// CampAdapter can still prefix and parse it.
														if (jo.has("campaign_category")) {
															JSONObject campaign_category = jo
																	.getJSONObject("campaign_category");
															Name = campaign_category
																	.getString("name");
															Color = campaign_category
																	.getString("color");
														} else {
															Name = "";
															Color = "00000000";
														}
														prdctcamp.add(new ProductCampItem(
																jo.getString("id"),
																jo.getString("title"),
																jo.getString("campaign_image_url"),
																Name,
																Color,
																jo.getString("domainant_image_color")));
													}
												}
												// The adapter is attached in both branches; for an
												// empty list it has no rows while the noCamp
												// placeholder is visible.
												CampAdapter adp1 = new CampAdapter(
														getActivity(),
														R.layout.raw_prdct_camp,
														prdctcamp);
												lv1.setAdapter(adp1);
												lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
													@Override
													public void onItemClick(
															AdapterView<?> arg0,
															View arg1,
															int arg2, long arg3) {

														// arg2 is the tapped position. The campaign id
														// reaches CampaignDetailActivity only through the
														// static Utils.camp_id, because the Intent carries
														// no extras.
														Utils.camp_id = prdctcamp
																.get(arg2)
																.getId()
																.toString();
														Intent inte = new Intent(
																getActivity(),
																CampaignDetailActivity.class);
														startActivity(inte);
														getActivity().overridePendingTransition(
																R.anim.pull_in_right,
																R.anim.push_out_left);
													}
												});

											}

											// A JSON null here hides both the strip and r0. An
											// empty array below does the same, so this section
											// never shows a placeholder.
											if (jo.getString(
													"incomplete_actions")
													.equals("null")) {
												relhor0.setVisibility(View.GONE);
												r0.setVisibility(View.GONE);
											}
											else {
												JSONArray Sub0 = jo
														.getJSONArray("incomplete_actions");
												Log.e("SUBD", Sub0.length()
														+ "");
												if (Sub0.length() == 0) {
													r0.setVisibility(View.GONE);
													relhor0.setVisibility(View.GONE);
												} else {

													for (int i = 0; i < Sub0
															.length(); i++) {
														JSONObject j = Sub0
																.getJSONObject(i);
														// Each entry keeps its barcode_scan_id, which the
														// click listener below hands to Lookup.
														incompletelist
																.add(new IncompleteProduct(
																		j.getString("id"),
																		j.getString("name"),
																		j.getString("positive_count"),
																		j.getString("negative_count"),
																		j.getString("image_url"),
																		j.getString("barcode_scan_id")));
													}
													IncompleteAdapter adp1 = new IncompleteAdapter(
															getActivity(),
															R.layout.raw_prdct,
															incompletelist);
													lv0.setAdapter(adp1);
													lv0.setOnItemClickListener(new AdapterView.OnItemClickListener() {
														@Override
														public void onItemClick(
																AdapterView<?> arg0,
																View arg1,
																int arg2,
																long arg3) {

															// Only this strip clears Utils.campaign_target_id
															// and passes a real barcode_scan_id into Lookup.
															Utils.campaign_target_id = "";
															ProductID = incompletelist
																	.get(arg2)
																	.getId()
																	.toString();
															barcode_scan_id = incompletelist
																	.get(arg2)
																	.getBarcode_scan_id()
																	.toString();

															new Lookup()
																	.execute();
														}
													});

												}

											}

											// Uses optString, so a missing my_favorites key or an
											// empty string hides the section instead of throwing
											// as the getString checks in the other sections do.
											if (jo.optString("my_favorites")
													.equals("null")
													|| jo.optString(
															"my_favorites")
															.length() == 0) {
												// no favorites data: hide the section
												relhor.setVisibility(View.GONE);
												r1.setVisibility(View.GONE);
											} else {
												JSONArray Sub = jo
														.getJSONArray("my_favorites");
												Log.e("SUBD", Sub.length() + "");
												// An empty list shows the noFav placeholder inside
												// r1 and hides the see1 link, while the strip itself
												// (relhor) collapses.
												if (Sub.length() == 0) {

													((RelativeLayout) rootView
															.findViewById(R.id.noFav))
															.setVisibility(View.VISIBLE);
													((TextView) rootView
															.findViewById(R.id.see1))
															.setVisibility(View.GONE);
													r1.setVisibility(View.VISIBLE);
													relhor.setVisibility(View.GONE);
												} else {

													for (int i = 0; i < Sub
															.length(); i++) {
														JSONObject j = Sub
																.getJSONObject(i);
														favlist.add(new MyFavItem(
																j.getString("id"),
																j.getString("name"),
																j.getString("positive_count"),
																j.getString("negative_count"),
																j.getString("image_url"),
																0));
													}
													MyFavAdapter adp1 = new MyFavAdapter(
															getActivity(),
															R.layout.raw_prdct,
															favlist);
													lv2.setAdapter(adp1);
													lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
														@Override
														public void onItemClick(
																AdapterView<?> arg0,
																View arg1,
																int arg2,
																long arg3) {

															// Favorites carry no scan id, so barcode_scan_id is
															// reset to keep a value from an earlier
															// incomplete-action tap out of this lookup.
															ProductID = favlist
																	.get(arg2)
																	.getId()
																	.toString();
															barcode_scan_id = "";
															new Lookup()
																	.execute();
														}
													});

												}

											}

											if (jo.getString("my_scans")
													.equals("null")) {
												relhor1.setVisibility(View.GONE);
												r2.setVisibility(View.GONE);
											} else {
												JSONArray Sub = jo
														.getJSONArray("my_scans");
												Log.e("SUBD", Sub.length() + "");
												// An empty scans list shows noScan and hides see2.
												// Tapping noScan opens ScanditSDKBarcodeActivity.
												if (Sub.length() == 0) {
													((RelativeLayout) rootView
															.findViewById(R.id.noScan))
															.setVisibility(View.VISIBLE);
													((TextView) rootView
															.findViewById(R.id.see2))
															.setVisibility(View.GONE);
													r2.setVisibility(View.VISIBLE);
													relhor1.setVisibility(View.GONE);

													((RelativeLayout) rootView
															.findViewById(R.id.noScan))
															.setOnClickListener(new View.OnClickListener() {
																
																@Override
																public void onClick(View v) {
																	Intent i = new Intent(
																			getActivity(),
																			ScanditSDKBarcodeActivity.class);
																	startActivity(i);
																	getActivity().overridePendingTransition(
																			R.anim.pull_in_right,
																			R.anim.push_out_left);
																}
															});

												} else {

													for (int i = 0; i < Sub
															.length(); i++) {
														JSONObject j = Sub
																.getJSONObject(i);
														scanlist.add(new com.bridevel.android.bean.MyScan(
																j.getString("id"),
																j.getString("name"),
																j.getString("positive_count"),
																j.getString("negative_count"),
																j.getString("image_url"),
																0));
													}
													MyScanAdapter adp1 = new MyScanAdapter(
															getActivity(),
															R.layout.raw_prdct,
															scanlist);
													lv3.setAdapter(adp1);
													lv3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
														@Override
														public void onItemClick(
																AdapterView<?> arg0,
																View arg1,
																int arg2,
																long arg3) {

															// Reset before the id is read, for the same reason
															// as in the favorites strip.
															barcode_scan_id = "";
															ProductID = scanlist
																	.get(arg2)
																	.getId()
																	.toString();
															new Lookup()
																	.execute();
														}
													});

												}

											}

											if (jo.getString("added_products")
													.equals("null")) {
												relhor2.setVisibility(View.GONE);
												r3.setVisibility(View.GONE);
											} else {
												JSONArray Sub = jo
														.getJSONArray("added_products");
												Log.e("SUBD", Sub.length() + "");
												// An empty added-products list hides both r3 and the
												// strip, as for incomplete actions.
												if (Sub.length() == 0) {
													r3.setVisibility(View.GONE);
													relhor2.setVisibility(View.GONE);
												} else {

													for (int i = 0; i < Sub
															.length(); i++) {
														JSONObject j = Sub
																.getJSONObject(i);
														addedlist.add(new AddedProduct(
																j.getString("id"),
																j.getString("name"),
																j.getString("positive_count"),
																j.getString("negative_count"),
																j.getString("image_url"),
																0));
													}
													AddedAdapter adp1 = new AddedAdapter(
															getActivity(),
															R.layout.raw_prdct,
															addedlist);
													lv4.setAdapter(adp1);
													lv4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
														@Override
														public void onItemClick(
																AdapterView<?> arg0,
																View arg1,
																int arg2,
																long arg3) {
															// Reset so AvoidProducts never receives a scan id
															// left over from an incomplete-action tap.
															barcode_scan_id = "";
															ProductID = addedlist
																	.get(arg2)
																	.getId()
																	.toString();
															new Lookup()
																	.execute();
														}
													});
												}
											}

										} catch (Exception e) {
											// Any parse or view error ends up here after the
											// sections before it have been applied; the sections
											// after it keep their layout defaults.
											Log.e("ERRRRRR", e.getMessage());
											AirbrakeNotifier.notify(e);
										}
									}
								});
							} else {
								mProgressHUD.dismiss();
								Utilities.ShowErrorMessage("Error",
										getString(R.string.network_disconnect),
										getActivity());
							}
							return false;
						}
					}));
			super.onPostExecute(result);
		}
	}

	/** Added products adapter. */
	public class AddedAdapter extends BaseAdapter {

		Context context;
		int resource;
		ArrayList<AddedProduct> data;
		LayoutInflater inflater;
		imgldr localImageLoader;
		Typeface lightTypeface;

		/**
		 * Same construction as CampAdapter: one imgldr and one light typeface per adapter
		 * instance.
		 */
		public AddedAdapter(Activity act, int resource,
				ArrayList<AddedProduct> arrayList) {
			this.context = act;
			this.resource = resource;
			this.data = arrayList;
			localImageLoader = new imgldr(context);
			lightTypeface = Typeface.createFromAsset(context.getResources()
					.getAssets(), "Biko_Light.otf");
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Constant id, as in the other adapters; taps are resolved by position.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// rows are always inflated anew, never recycled
			View row = null;
			if (row == null) {
				inflater = (LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resource, parent, false);
				Viewholder holder = new Viewholder();

				holder.itemholder = data.get(position);
				holder.Title = (TextView) row
						.findViewById(R.id.raw_product_title);
				holder.raw = (RelativeLayout) row.findViewById(R.id.raw_prdct1);
				holder.bar = (RelativeLayout) row.findViewById(R.id.green);
				holder.Icon = (ImageView) row.findViewById(R.id.raw_product_img);

				// Sizes come from Utils.width. At a width of 1080 px, the row is 540 + 10 = 550 px
				// high and 540 − 60 = 480 px wide, and the square icon is (540 − 20) / 2 = 260 px
				// per side.
				holder.raw.getLayoutParams().height = (Utils.width / 2) + 10;
				holder.raw.getLayoutParams().width = (Utils.width / 2) - 60;
				holder.Icon.getLayoutParams().width = ((Utils.width / 2) - 20) / 2;
				holder.Icon.getLayoutParams().height = ((Utils.width / 2) - 20) / 2;

				holder.Title.setTypeface(lightTypeface);
				holder.Title
						.setText((holder.itemholder.getName()));

				localImageLoader.DisplayImage(
						holder.itemholder.getImage_url(), holder.Icon);

				// Counts are compared as strings, so only the literal "0" for both counts selects
				// the neutral bar. That bar spans half the width minus 20, which is 520 px at a
				// width of 1080.
				if (holder.itemholder.getNegative_count().toString()
						.equals("0")
						&& holder.itemholder.getPositive_count().toString()
								.equals("0")) {

					holder.bar.setBackgroundColor(Color.parseColor("#d3d3d3"));
					holder.bar.getLayoutParams().width = (Utils.width / 2) - 20;
				} else {

					// Otherwise the bar width is the positive share of the row width, computed in
					// integers. p = 3 and n = 1 give pos = 300 / 4 = 75 and w = 480 × 75 / 100 =
					// 360 px; p = 1 and n = 2 give pos = 33 after truncation and w = 158 px.
					// Integer.valueOf throws NumberFormatException for a non-numeric count.
					int p = Integer.valueOf(holder.itemholder
							.getPositive_count());
					int n = Integer.valueOf(holder.itemholder
							.getNegative_count());
					int total = p + n;
					int pos = p * 100 / total;
					int w = ((Utils.width / 2) - 60) * pos / 100;

					holder.bar.setBackgroundColor(Color.parseColor("#48B9A7"));
					holder.bar.getLayoutParams().width = w;
				}

			}
			return row;
		}

		class Viewholder {
			RelativeLayout raw;
			RelativeLayout bar;
			AddedProduct itemholder;
			ImageView Icon;
			TextView Title;
		}
	}

	/** Favorite items adapter. */
	public class MyFavAdapter extends BaseAdapter {

		Context context;
		int resource;
		ArrayList<MyFavItem> data;
		LayoutInflater inflater;
		imgldr localImageLoader;
		Typeface lightTypeface;

		/**
		 * Built in getAccounts with the static favlist, so the adapter and the click listener read
		 * the same list.
		 */
		public MyFavAdapter(Activity act, int resource,
				ArrayList<MyFavItem> arrayList) {
			this.context = act;
			this.resource = resource;
			this.data = arrayList;
			localImageLoader = new imgldr(context);
			lightTypeface = Typeface.createFromAsset(context.getResources()
					.getAssets(), "Biko_Light.otf");
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// rows are always inflated anew, never recycled
			View row = null;
			if (row == null) {
				inflater = (LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resource, parent, false);
				Viewholder holder = new Viewholder();

				holder.itemholder = data.get(position);
				holder.Title = (TextView) row
						.findViewById(R.id.raw_product_title);
				holder.raw = (RelativeLayout) row.findViewById(R.id.raw_prdct1);
				holder.bar = (RelativeLayout) row.findViewById(R.id.green);
				holder.Icon = (ImageView) row.findViewById(R.id.raw_product_img);

				// Same sizing as AddedAdapter: at 1080 px the row is 550 × 480 px and the icon 260
				// px square.
				holder.raw.getLayoutParams().height = (Utils.width / 2) + 10;
				holder.raw.getLayoutParams().width = (Utils.width / 2) - 60;
				holder.Icon.getLayoutParams().width = ((Utils.width / 2) - 20) / 2;
				holder.Icon.getLayoutParams().height = ((Utils.width / 2) - 20) / 2;

				holder.Title.setTypeface(lightTypeface);
				holder.Title
						.setText((holder.itemholder.getName()));

				localImageLoader.DisplayImage(
						holder.itemholder.getImage_url(), holder.Icon);

				// Only "0" for both counts gives the neutral full-width bar; any other pair goes
				// through the integer share below.
				if (holder.itemholder.getNegative_count().toString()
						.equals("0")
						&& holder.itemholder.getPositive_count().toString()
								.equals("0")) {

					holder.bar.setBackgroundColor(Color.parseColor("#d3d3d3"));
					holder.bar.getLayoutParams().width = (Utils.width / 2) - 20;
				} else {

					int p = Integer.valueOf(holder.itemholder
							.getPositive_count());
					int n = Integer.valueOf(holder.itemholder
							.getNegative_count());
					int total = p + n;
					// The positive share is truncated to a whole percent before scaling: 2
					// positive and 1 negative give 66 %, which is 316 px of a 480 px row.
					int pos = p * 100 / total;
					int w = ((Utils.width / 2) - 60) * pos / 100;

					holder.bar.setBackgroundColor(Color.parseColor("#48B9A7"));
					holder.bar.getLayoutParams().width = w;
				}

			}
			return row;
		}

		class Viewholder {
			RelativeLayout raw;
			RelativeLayout bar;
			MyFavItem itemholder;
			ImageView Icon;
			TextView Title;
		}
	}

	/** Incomplete products adapter. */
	public class IncompleteAdapter extends BaseAdapter {

		Context context;
		int resource;
		ArrayList<IncompleteProduct> data;
		LayoutInflater inflater;
		imgldr localImageLoader;
		Typeface lightTypeface;

		/**
		 * Receives the static incompletelist, whose items also carry the barcode_scan_id used by
		 * the lv0 click listener.
		 */
		public IncompleteAdapter(Activity act, int resource,
				ArrayList<IncompleteProduct> arrayList) {
			this.context = act;
			this.resource = resource;
			this.data = arrayList;
			localImageLoader = new imgldr(context);
			lightTypeface = Typeface.createFromAsset(context.getResources()
					.getAssets(), "Biko_Light.otf");
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// rows are always inflated anew, never recycled
			View row = null;
			if (row == null) {
				inflater = (LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resource, parent, false);
				Viewholder holder = new Viewholder();

				holder.itemholder = data.get(position);
				holder.Title = (TextView) row
						.findViewById(R.id.raw_product_title);
				holder.raw = (RelativeLayout) row.findViewById(R.id.raw_prdct1);
				holder.bar = (RelativeLayout) row.findViewById(R.id.green);
				holder.Icon = (ImageView) row.findViewById(R.id.raw_product_img);

				// Same row and icon sizing as the other product adapters, all derived from
				// Utils.width.
				holder.raw.getLayoutParams().height = (Utils.width / 2) + 10;
				holder.raw.getLayoutParams().width = (Utils.width / 2) - 60;
				holder.Icon.getLayoutParams().width = ((Utils.width / 2) - 20) / 2;
				holder.Icon.getLayoutParams().height = ((Utils.width / 2) - 20) / 2;

				holder.Title.setTypeface(lightTypeface);
				holder.Title
						.setText(((holder.itemholder.getName())));

				localImageLoader.DisplayImage(
						holder.itemholder.getImage_url(), holder.Icon);

				// String comparison of both counts against "0" selects the neutral bar.
				if (holder.itemholder.getNegative_count().toString()
						.equals("0")
						&& holder.itemholder.getPositive_count().toString()
								.equals("0")) {

					holder.bar.setBackgroundColor(Color.parseColor("#d3d3d3"));
					holder.bar.getLayoutParams().width = (Utils.width / 2) - 20;
				} else {

					int p = Integer.valueOf(holder.itemholder
							.getPositive_count());
					int n = Integer.valueOf(holder.itemholder
							.getNegative_count());
					int total = p + n;
					// A count pair of 0 and 5 takes this branch and yields pos = 0, so the
					// coloured bar has zero width.
					int pos = p * 100 / total;
					int w = ((Utils.width / 2) - 60) * pos / 100;

					holder.bar.setBackgroundColor(Color.parseColor("#48B9A7"));
					holder.bar.getLayoutParams().width = w;
				}

			}
			return row;
		}

		class Viewholder {
			RelativeLayout raw;
			RelativeLayout bar;
			IncompleteProduct itemholder;
			ImageView Icon;
			TextView Title;
		}
	}

	/** Scanned items adapter. */
	public class MyScanAdapter extends BaseAdapter {

		Context context;
		int resource;
		ArrayList<com.bridevel.android.bean.MyScan> data;
		LayoutInflater inflater;
		imgldr localImageLoader;
		Typeface lightTypeface;

		/**
		 * Receives the static scanlist, filled by getAccounts from the my_scans array.
		 */
		public MyScanAdapter(Activity act, int resource,
				ArrayList<com.bridevel.android.bean.MyScan> arrayList) {
			this.context = act;
			this.resource = resource;
			this.data = arrayList;
			localImageLoader = new imgldr(context);
			lightTypeface = Typeface.createFromAsset(context.getResources()
					.getAssets(), "Biko_Light.otf");
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// rows are always inflated anew, never recycled
			View row = null;
			if (row == null) {
				inflater = (LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resource, parent, false);
				Viewholder holder = new Viewholder();

				holder.itemholder = data.get(position);
				holder.Title = (TextView) row
						.findViewById(R.id.raw_product_title);
				holder.raw = (RelativeLayout) row.findViewById(R.id.raw_prdct1);
				holder.bar = (RelativeLayout) row.findViewById(R.id.green);
				holder.Icon = (ImageView) row.findViewById(R.id.raw_product_img);

				// Same sizing as the other product adapters, from Utils.width.
				holder.raw.getLayoutParams().height = (Utils.width / 2) + 10;
				holder.raw.getLayoutParams().width = (Utils.width / 2) - 60;
				holder.Icon.getLayoutParams().width = ((Utils.width / 2) - 20) / 2;
				holder.Icon.getLayoutParams().height = ((Utils.width / 2) - 20) / 2;

				holder.Title.setTypeface(lightTypeface);
				holder.Title
						.setText((holder.itemholder.getName()));

				localImageLoader.DisplayImage(
						holder.itemholder.getImage_url(), holder.Icon);

				// Both counts must be the string "0" for the neutral bar.
				if (holder.itemholder.getNegative_count().toString()
						.equals("0")
						&& holder.itemholder.getPositive_count().toString()
								.equals("0")) {

					holder.bar.setBackgroundColor(Color.parseColor("#d3d3d3"));
					holder.bar.getLayoutParams().width = (Utils.width / 2) - 20;
				} else {

					int p = Integer.valueOf(holder.itemholder
							.getPositive_count());
					int n = Integer.valueOf(holder.itemholder
							.getNegative_count());
					int total = p + n;
					// The percentage is truncated before scaling: 1 positive and 3 negative give
					// 25 %, which is 120 px of a 480 px row.
					int pos = p * 100 / total;
					int w = ((Utils.width / 2) - 60) * pos / 100;

					holder.bar.setBackgroundColor(Color.parseColor("#48B9A7"));
					holder.bar.getLayoutParams().width = w;
				}

			}
			return row;
		}

		class Viewholder {
			RelativeLayout raw;
			RelativeLayout bar;
			com.bridevel.android.bean.MyScan itemholder;
			ImageView Icon;
			TextView Title;
		}
	}
	
	/** Blurs the profile picture and sets it as the cover background. */
	class DownloadTask extends AsyncTask<Bitmap, Void, Bitmap> {
		private Context context;

		public DownloadTask(Context context) {

			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs on a worker thread. The bitmap's pixels are copied into an int array, blurred with
		 * a Gaussian radius of 10, and turned back into an ARGB_8888 bitmap built from that same
		 * array, so the result depends on filter writing its output back into mSrcPixels.
		 */
		@Override
		protected Bitmap doInBackground(Bitmap... params1) {
			Bitmap bitmap;
			try {
				int width2 = params1[0].getWidth();
				int height2 = params1[0].getHeight();

				int w1 = params1[0].getWidth();
				int h1 = params1[0].getHeight();

				GaussianFilter filter1 = new GaussianFilter();
				filter1.setRadius(10);

				int[] mSrcPixels = AndroidUtils
						.bitmapToIntArray(params1[0]);

				filter1.filter(mSrcPixels, width2, height2);

				bitmap = Bitmap.createBitmap(mSrcPixels, w1, h1, Bitmap.Config.ARGB_8888);
			} catch (Exception e) {
				// Any failure is reported, and null is passed on to onPostExecute.
				AirbrakeNotifier.notify(e);
				bitmap = null;
			}
			return bitmap;
		}

		/**
		 * Runs on the main thread. setBackgroundDrawable is the older call that was later
		 * deprecated in favour of setBackground, which is why the warning is suppressed.
		 */
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Bitmap result) {
			cover.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), result));
		}
	}
}
