/*
 * Shows one action (a company contact or a purchase decision) with its comments, and lets the user
 * like or unlike the action, like or unlike single comments, and post a new comment. onCreate
 * wires the views and starts getCmnt last. Each network task builds its parameters in
 * doInBackground and then sends them from onPostExecute through Utilities.postData, whose Handler
 * reply is applied on the UI thread. The tasks share the comment list, the adapter adp, HasLike
 * and LikeNo, and the static Utils fields ACTIONID, CMNTID, action and position. addPost and the
 * comment like buttons rely on adp, which exists only after getCmnt's response has been handled.
 */
package com.bridevel.android.tab1;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevel.android.Login1;
import com.bridevel.android.R;
import com.bridevel.android.bean.CommentItem;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.CustomImage;
import com.bridevel.android.constant.CustomTypefaceSpan;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.gcm.PushTokenizer;
import com.bridevel.android.imageloader.imgldr;
import com.bridevel.android.tab2.Cam_cmnt;
import com.bridevel.android.tab2.ExploreTabPeople;
import com.bridevel.android.tab3.AvoidCompany;
import com.bridevel.android.tab3.AvoidProducts;
import com.bridevel.android.tab4.UserProfile;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommentActivity extends Activity {

	ListView lv;

	TextView title;

	imgldr il;

	TextView tvUser, tvInfo, tvTime, tvFav,tvPost;

	CmntAdapter adp;

	EditText edPost;

	ImageView Fav;



	/**
	 * Shared comment data: getCmnt fills it, CmntAdapter displays it by reference, and addPost
	 * appends to it.
	 */
	ArrayList<CommentItem> list = new ArrayList<CommentItem>();

	/**
	 * Both are kept as the raw strings from the server; HasLike stays null until getCmnt fills it,
	 * and only the text "false" counts as not liked.
	 */
	String LikeNo, HasLike;

	ImageView logo11, logo12, logo13;

	Typeface tf, light, regu;

	CustomImage Avtar;

	RelativeLayout back;
	Bundle b;

	/**
	 * Set only for PurchaseDecision actions; Lookup sends it as product_id.
	 */
	String ProductID;
	SystemBarTintManager tintManager;
	/**
	 * Scratch value used by favClick to compute a comment's new like count.
	 */
	int cmnt_count;
	CmntAdapter.Viewholder holder = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);

		// Sets up the error reporter that every catch block below reports to through
		// AirbrakeNotifier.notify.
		AirbrakeNotifier.register(CommentActivity.this,getResources().getString(R.string.airbrake));
		b=getIntent().getExtras();

		// When the screen is opened with extras, the push_id extra is handed to readPush.
		if(b!=null)
		{
			PushTokenizer p = new PushTokenizer(CommentActivity.this);
			p.readPush(b.getString("push_id"));
		}
		// Both branches hide relativeLayout40. From API 21 the status bar and navigation bar are
		// also recoloured, because setStatusBarColor and setNavigationBarColor exist only from
		// that level.
		if (Build.VERSION.SDK_INT >= 21) {
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativeLayout40);
			rl.setVisibility(View.GONE);
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(Color.parseColor("#99371F"));
			window.setNavigationBarColor(Color.parseColor("#000000"));}
		else
		{
			RelativeLayout rl=(RelativeLayout)findViewById(R.id.relativeLayout40);
			rl.setVisibility(View.GONE);
		}

		il = new imgldr(CommentActivity.this);
		lv = (ListView) findViewById(R.id.list_cmnt);
		title = (TextView) findViewById(R.id.action_title);


		tf = Typeface.createFromAsset(getResources().getAssets(),
				"Biko_Bold.otf");
		light = Typeface.createFromAsset(getResources().getAssets(),
				"Biko_Light.otf");
		regu = Typeface.createFromAsset(getResources().getAssets(),
				"Biko_Regular.otf");



		tvUser = (TextView) findViewById(R.id.action_tvUser1);
		tvInfo = (TextView) findViewById(R.id.action_tvInfo1);
		tvTime = (TextView) findViewById(R.id.action_tvTime);
		tvFav = (TextView) findViewById(R.id.action_tvFav);
		edPost=(EditText)findViewById(R.id.edPost);
		edPost.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The second call replaces the first, so the window ends in ADJUST_RESIZE.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		});
		// Asks for the keyboard on edPost at startup. SHOW_IMPLICIT is only a request, and the
		// system may decline it.
		InputMethodManager imm = (InputMethodManager) getSystemService(CommentActivity.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edPost, InputMethodManager.SHOW_IMPLICIT);
		tvPost=(TextView)findViewById(R.id.tvPost);
		tvPost.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-empty saved token is the test for being logged in. With a token, an empty
				// comment box sends nothing. Without one, the user is sent to Login1 and this
				// screen stays underneath.
				String token=Utils.getSharedData(CommentActivity.this, "token", "");
				if(token.length()>0) {
					if (!edPost.getText().toString().equalsIgnoreCase("")) {
						new addPost().execute();
					}
				}
				else
				{
					Intent i =new Intent(CommentActivity.this,Login1.class);
					startActivity(i);
				}
			}
		});
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through onBackPressed so the slide-out animation set there also runs for
				// the on-screen back control.
				onBackPressed();

			}
		});

		tvUser.setTypeface(tf);
		tvInfo.setTypeface(light);

		tvTime.setTypeface(light);
		tvFav.setTypeface(regu);
		tvPost.setTypeface(regu);
		edPost.setTypeface(regu);
		


		logo11 = (ImageView) findViewById(R.id.action_logo11);
		logo12 = (ImageView) findViewById(R.id.action_logo12);
		logo13 = (ImageView) findViewById(R.id.action_logo13);
		Fav = (ImageView) findViewById(R.id.action_fav);
		Fav.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String token=Utils.getSharedData(CommentActivity.this, "token", "");
				if (token.length() > 0) {
					// Only the exact string "false" counts as not liked. A null HasLike, before
					// getCmnt has filled it, takes the unlike branch. The icon changes at once,
					// and the button stays disabled until the like/unlike response arrives.
					if ("false".equals(HasLike)) {
						Fav.setImageResource(R.drawable.fav_select);
						new addLike().execute();
						Fav.setEnabled(false);
					} else {
						Fav.setImageResource(R.drawable.fav_deselect);
						new addUnLike().execute();
						Fav.setEnabled(false);
					}
				}
				else
				{
					Intent i=new Intent(CommentActivity.this,Login1.class);
					startActivity(i);
				}
			}
		});
		Avtar = (CustomImage) findViewById(R.id.action_avtar1);
		Avtar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The intent carries no extras; the only user id this screen records is the static
				// Utils.user_id that getCmnt sets.
				Intent i =new Intent(CommentActivity.this,UserProfile.class);
				startActivity(i);
			}
		});
		// Started last because its response handler writes into every view looked up above.
		new getCmnt().execute();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so the closing transition uses these slide animations
		// instead of the default ones.
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	/**
	 * Undoes the optimistic change made in favClick. liked=true means the tap was a like, so the
	 * item goes back to "false" and the count drops by one (e.g. "4" back to "3"); liked=false
	 * restores "true" and adds one. The count must be an integer string.
	 */
	private void revertCmntLike(CmntAdapter.Viewholder holder, boolean liked) {
		int count = Integer.parseInt(holder.itemholder.getLikeCount());
		holder.itemholder.setUser_has_liked(liked ? "false" : "true");
		holder.itemholder.setLikeCount("" + (liked ? count - 1 : count + 1));
		adp.notifyDataSetChanged();
	}

	/**
	 * HasLike changes only when a like or unlike succeeds, so it still holds the state from before
	 * the tap. The icon is put back to match it and the button is enabled again.
	 */
	private void restoreFav() {
		Fav.setImageResource("false".equals(HasLike) ? R.drawable.fav_deselect : R.drawable.fav_select);
		Fav.setEnabled(true);
	}

	/**
	 * Sets the ListView's height from the measured heights of all rows, so the whole list can be
	 * laid out at full size. Each row is built through the adapter, measured with the list's width
	 * and no height limit, and its height is added to the total.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				View.MeasureSpec.UNSPECIFIED);
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// The previous row is passed back as convertView; CmntAdapter ignores it and inflates
			// a new row each time.
			view = listAdapter.getView(i, view, listView);
			view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The divider term is divider height × row count × 40. For example, three rows of 100 px
		// with a 1 px divider give 300 + 1·3·40 = 420 px.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount()) * 40);
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/**
	 * Loads the action in Utils.ACTIONID and its comments. It fills the header views, the like
	 * state, the contact icons and the comment list.
	 */
	class getCmnt extends AsyncTask<Void, Void, Void> {
		private ProgressHUD mProgressHUD;
		ArrayList<NameValuePair> pair;
		String Img, User, Task, Company, Info, Created, Id;
		/**
		 * "no" marks an empty contact-method slot; it hides that slot's icon.
		 */
		String Logo11 = "no", Logo12 = "no", Logo13 = "no";
		JSONObject jo1;
		String UserId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(CommentActivity.this, "", true,
					true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Only builds the request parameters. The request itself is sent from onPostExecute on
			// the UI thread, and its reply arrives through the Handler.
			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("token", Utils.getSharedData(CommentActivity.this, "token", "")));
			pair.add(new BasicNameValuePair("action_id", Utils.ACTIONID));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Utilities.postData(Utils.URL + Utils.ACTION_CMNT, pair,
					new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							final Bundle response = msg.getData();
							// An empty "error" string means the request succeeded. Anything else
							// dismisses the HUD and shows the generic network message.
							if (response.getString("error").length() == 0) {
								final String JsonString = response
										.getString("data");
								runOnUiThread(new Runnable() {
									public void run() {
										mProgressHUD.dismiss();
										try {
											// If parsing fails, jo1 stays null on the first load,
											// so the next block fails at once and only the adapter
											// setup after it runs.
											jo1 = new JSONObject(JsonString);
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}
										try {
											JSONObject jo=jo1.getJSONObject("action");
											String ActionType=jo.getString("action_type");
											// Only two action types are handled. Any other leaves
											// User and Task null, so building the header text
											// throws, the catch reports it, and control goes
											// straight to the adapter setup.
											if(ActionType.equals("CompanyNotification"))
											{
												JSONObject cmp = jo
														.getJSONObject("company");
												Company = cmp.getString("name");
												Utils.company_id=cmp.getString("id");
												Created = jo
														.getString("created_at");
												HasLike = jo
														.getString("user_has_liked");
												LikeNo = jo
														.getString("like_count");
												JSONObject user = jo
														.getJSONObject("user");
												User = user.getString("username");
												UserId = user.getString("id");
												Utils.user_id=UserId;
												Img = user.getString("avatar_url");
												Info = jo
														.getString("message");
												JSONArray ja = jo
														.getJSONArray("contact_methods");
												// Contact methods fill the three icon slots in
												// order. For example, ["facebook","email"] gives
												// Logo11 facebook, Logo12 email and Logo13 "no". Any
												// other length, including zero or more than three,
												// sets all three slots to "no".
												if (ja.length() == 3) {
													Logo11 = ja.get(0).toString();
													Logo12 = ja.get(1).toString();
													Logo13 = ja.get(2).toString();
												} else if (ja.length() == 2) {
													Logo11 = ja.get(0).toString();
													Logo12 = ja.get(1).toString();
													Logo13 = "no";
												} else if (ja.length() == 1) {
													Logo11 = ja.get(0).toString();
													Logo12 = "no";
													Logo13 = "no";
												} else {
													Logo11 = "no";
													Logo12 = "no";
													Logo13 = "no";
												}
												// Task is always one of three literal strings; the
												// header click handler uses it to choose where to
												// go.
												Id = jo.getString("action_id");
												Task = "contacted";
											}
											else if(ActionType.equals("PurchaseDecision"))
											{
												JSONObject user = jo
														.getJSONObject("user");
												JSONObject P= jo
														.getJSONObject("product");
												User = user.getString("username");
												UserId = user.getString("id");
												Utils.user_id=UserId;
												Img = user.getString("avatar_url");
												String Price = jo.getString("price");
												Company = P.getString("name");
												ProductID=P.getString("id");
												String Decision = jo
														.getString("decision");
												String campTile="";
												// getString returns the text "null" for a JSON null
												// campaign. In that case campTile stays empty and
												// Info ends in "Supports " with nothing after it.
												if(!jo.getString("campaign").equals("null")) {
													JSONObject campaign = jo
															.getJSONObject("campaign");
													campTile = campaign.getString("title");
												}
												Created = jo
														.getString("created_at");
												HasLike = jo
														.getString("user_has_liked");
												LikeNo = jo
														.getString("like_count");
												Id = jo.getString("action_id");
												// A decision of "1" means bought; any other value
												// means avoided. A price of "null" leaves only the
												// campaign line. For example, price "12", decision
												// "1" and campaign "T" give "Decision contributes
												// $12\nSupports T".
												if (Decision.equals("1")) {
													Task = "bought";
													if(Price.equals("null")) {
														Info = "Supports "
																+ campTile;
													}
													else
													{
														Info = "Decision contributes $"
																+ Price
																+ "\nSupports "
																+ campTile;
													}
												} else {
													Task = "avoided";
													if(Price.equals("null")) {
														Info = "Supports "
																+ campTile;
													}
													else
													{
														Info = "Decision diverts $"
																+ Price
																+ "\nSupports "
																+ campTile;
													}

												}
												// Purchase decisions show no contact icons.
												Logo11 = "no";
												Logo12 = "no";
												Logo13 = "no";
											}
											// For example, User "ann", Task "bought" and Company
											// "X" give "ann bought X". Characters 0–3 get the bold
											// face, 4–10 the light face and 11–12 bold again, so
											// the single spaces are skipped.
											String text = User + " " + Task + " "
													+ Company;
											SpannableStringBuilder SS = new SpannableStringBuilder(
													User + " " + Task + " "
															+ Company);

											SS.setSpan(new CustomTypefaceSpan("",
															tf), 0,
													User.length(),
													Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
											SS.setSpan(
													new CustomTypefaceSpan("",
															light),
													User.length() + 1,
													User.length() + 1
															+ Task.length(),
													Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
											SS.setSpan(
													new CustomTypefaceSpan("",
															tf),
													User.length() + 1
															+ Task.length() + 1,
													text.length(),
													Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
											tvUser.setText(SS);

											tvUser.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													// "contacted" opens the company screen. Any other
													// Task value starts a product Lookup with ProductID.
													if (Task == "contacted") {
														Intent i = new Intent(
																CommentActivity.this,
																AvoidCompany.class);
														startActivity(i);
													} else {
														new Lookup()
																.execute();
													}
												}
											});
											tvInfo.setText(Info);
											// created_at must be a whole-number string. If parsing
											// throws, the catch below skips the rest of the header
											// and the comment parsing.
											tvTime.setText(Utils.getDateCurrentTimeZone(Long.parseLong(Created)));
											// A count of "0" is replaced with a prompt instead of
											// the number.
											if (LikeNo.equalsIgnoreCase("0")) {
												tvFav.setText("Be the first to like");

											} else {
												tvFav.setText(""+LikeNo);

											}

											if ("false".equals(HasLike))

												Fav.setImageResource(R.drawable.fav_deselect);
											else

												Fav.setImageResource(R.drawable.fav_select);

											il.DisplayImage(Img, Avtar);
											// Each slot is checked on its own. "no" hides the icon
											// but keeps its space (INVISIBLE); facebook, twitter
											// and email choose an icon; any other value leaves the
											// image and visibility from the layout.
											if (Logo11.equals("no")) {
												logo11.setVisibility(View.INVISIBLE);

											}

											if (Logo11.equals("facebook")) {
												logo11.setImageResource(R.drawable.fb_icon);

											}
											if (Logo11.equals("twitter")) {
												logo11.setImageResource(R.drawable.twitter_icon);

											}
											if (Logo11.equals("email")) {
												logo11.setImageResource(R.drawable.email);

											}
											if (Logo12.equals("no")) {
												logo12.setVisibility(View.INVISIBLE);

											}
											if (Logo12.equals("facebook")) {
												logo12.setImageResource(R.drawable.fb_icon);

											}
											if (Logo12.equals("twitter")) {
												logo12.setImageResource(R.drawable.twitter_icon);

											}
											if (Logo12.equals("email")) {
												logo12.setImageResource(R.drawable.email);

											}
											if (Logo13.equals("no")) {
												logo13.setVisibility(View.INVISIBLE);

											}
											if (Logo13.equals("facebook")) {
												logo13.setImageResource(R.drawable.fb_icon);

											}
											if (Logo13.equals("twitter")) {
												logo13.setImageResource(R.drawable.twitter_icon);

											}
											if (Logo13.equals("email")) {
												logo13.setImageResource(R.drawable.email);

											}

											// Comments are read from the top level of the
											// response, not from inside "action". Each one is
											// appended to list without clearing it first.
											JSONArray ja_cmnt = jo1
													.getJSONArray("comments");

											for (int y = 0; y < ja_cmnt.length(); y++) {
												JSONObject cmnt = ja_cmnt
														.getJSONObject(y);
												JSONObject user1 = cmnt
														.getJSONObject("user");
												Log.e("content",
														cmnt.getString("content"));
												list.add(new CommentItem(cmnt
														.getString("id"),

														cmnt.getString("content"),
														cmnt.getString("created_at"),

														user1.getString("id"),
														user1.getString("username"),
														user1.getString("avatar_url"),
														cmnt.getString("like_count"),cmnt.getString("user_has_liked")));


											}
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}
										// Created after the try block, so the list still shows
										// whatever was parsed before any failure. The height is
										// then recomputed because the list is sized to its
										// content.
										adp = new CmntAdapter(
												CommentActivity.this,
												R.layout.raw_cmnt, list);
										lv.setAdapter(adp);
										setListViewHeightBasedOnChildren(lv);

									}
								});

							} else {
								mProgressHUD.dismiss();
								Utilities
										.ShowErrorMessage(
												"Error",
												getString(R.string.network_disconnect),
												CommentActivity.this);
							}
							return false;
						}
					}));
		}
	}

	/**
	 * Adapts the shared CommentItem list to raw_cmnt rows and handles the per-comment like button.
	 * It holds the same list object, so items that addPost adds appear after notifyDataSetChanged.
	 */
	public class CmntAdapter extends BaseAdapter {
		Context context;
		int resource;
		ArrayList<CommentItem> data;
		LayoutInflater inflater;
		Typeface tf;
		imgldr il;

		public CmntAdapter(Activity act, int resource,
							  ArrayList<CommentItem> listItems) {
			this.context = act;
			this.resource = resource;
			this.data = listItems;
			il = new imgldr(context);
			tf = Typeface.createFromAsset(context.getResources().getAssets(),
					"Biko_Regular.otf");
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
			// Every row reports id 0, so row ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			View row;
			Viewholder viewholder;
			// A new row is inflated on every call; convertView is not reused
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(resource, parent, false);
			viewholder = new Viewholder();

			// The holder keeps both the row's views and its CommentItem, so the click handler can
			// change the item directly.
			viewholder.itemholder = data.get(position);
			viewholder.User = (TextView) row
					.findViewById(R.id.raw_cmnt_uname);
			viewholder.Content = (TextView) row
					.findViewById(R.id.raw_cmnt_cmnt);
			viewholder.Count = (TextView) row
					.findViewById(R.id.raw_cmnt_no);
			viewholder.Time = (TextView) row
					.findViewById(R.id.raw_cmnt_time);
			viewholder.Img = (CustomImage) row.findViewById(R.id.raw_cmnt_img);
			viewholder.fav=(ImageView)row.findViewById(R.id.raw_cmnt_fav);
			viewholder.User.setTypeface(tf);

			viewholder.Time.setTypeface(tf);
			viewholder.Count.setTypeface(tf);
			viewholder.Content.setTypeface(tf);
			viewholder.User.setText(viewholder.itemholder.getUserName());
			// A non-zero like count is drawn in the highlight colour. A zero count keeps the
			// layout colour, and because rows are always new there is no earlier colour to reset.
			if(!viewholder.itemholder.getLikeCount().equals("0"))
			{
				viewholder.Count.setTextColor(Color.parseColor("#FF5C33"));
			}
			viewholder.Count.setText( viewholder.itemholder.getLikeCount());
			viewholder.Content
					.setText(viewholder.itemholder.getContent());
			// created_at must be a whole-number string; Long.parseLong throws on anything else.
			viewholder.Time.setText(Utils.getDateCurrentTimeZone(Long.parseLong(viewholder.itemholder.getCreatedat())));
			il.DisplayImage(viewholder.itemholder.getImg(), viewholder.Img);
			if(viewholder.itemholder.getUser_has_liked().equals("false"))
			{
				viewholder.fav.setImageResource(R.drawable.fav_deselect);
			}
			else
			{
				viewholder.fav.setImageResource(R.drawable.fav_select);
			}
			// Each new row gets its own click listener bound to its holder.
			favClick(viewholder);

			return row;
		}
		private void favClick(final Viewholder holder)
		{
			holder.fav.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button is disabled at once to ignore repeated taps on this row.
					holder.fav.setEnabled(false);
					// CMNTID is a static that CmntLike and CmntUnLike read in doInBackground, so
					// it has to be set before the task is executed.
					Utils.CMNTID=holder.itemholder.getId();
					String token=Utils.getSharedData(CommentActivity.this, "token", "");
					if(token.length()>0) {
						if (holder.itemholder.getUser_has_liked().equals("false")) {
							// The count must be an integer string. Liking "3" shows "4" at once;
							// unliking "3" shows "2". A failed request restores the earlier
							// values.
							cmnt_count = Integer.parseInt(holder.itemholder.getLikeCount().toString());
							cmnt_count = cmnt_count + 1;
							holder.itemholder.setUser_has_liked("true");
							holder.itemholder.setLikeCount(""+cmnt_count);
							adp.notifyDataSetChanged();
							// The holder goes to the task so a failed response can undo this
							// change through revertCmntLike.
							new CmntLike().execute(holder);
						} else {
							cmnt_count = Integer.parseInt(holder.itemholder.getLikeCount().toString());
							cmnt_count = cmnt_count - 1;
							holder.itemholder.setUser_has_liked("false");
							holder.itemholder.setLikeCount(""+cmnt_count);
							adp.notifyDataSetChanged();
							new CmntUnLike().execute(holder);
						}
					}
					else
					{
						Intent i=new Intent(CommentActivity.this,Login1.class);
						startActivity(i);
					}
				}
			});
		}

		class Viewholder {
			TextView User;
			TextView Content;
			TextView Count;
			TextView Time;
			CustomImage Img;
			ImageView fav;
			CommentItem itemholder;
		}
	}
	/**
	 * Sends a like for the comment in Utils.CMNTID. The list already shows the like, so this task
	 * only undoes it when the request fails.
	 */
	class CmntLike extends AsyncTask<CmntAdapter.Viewholder, Void, Void>
	{
		private ProgressHUD mProgressHUD;
		ArrayList<NameValuePair> pair;
		JSONObject jo;
		CmntAdapter.Viewholder holder;
		String valid;
		@Override
		protected Void doInBackground(CmntAdapter.Viewholder... params) {
			String token=Utils.getSharedData(CommentActivity.this,"token","");
			holder=params[0];
			pair=new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("token",token));
			pair.add(new BasicNameValuePair("comment_id",Utils.CMNTID));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Utilities.postData(Utils.URL + Utils.CMNT_LIKE, pair,
					new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							final Bundle response = msg.getData();
							// On a request error the like is reverted, and the else branch below
							// also shows the network message.
							if (response.getString("error").length() != 0) {
								revertCmntLike(holder, true);
							}
							if (response.getString("error").length() == 0) {
								final String JsonString = response
										.getString("data");
								runOnUiThread(new Runnable() {
									public void run() {

										try {
											jo = new JSONObject(JsonString);
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}
										try {
											// A null jo (parse failure) gives an empty string,
											// which counts as failure. Only success equal to
											// "true" keeps the optimistic like.
											valid = jo == null ? "" : jo.optString("success");

											if (!valid.equals("true")) {
												revertCmntLike(holder, true);
											}
											if (valid.equals("true")) {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														
													}
												});

											}
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}
									}
								});

							} else {
								Utilities
										.ShowErrorMessage(
												"Error",
												getString(R.string.network_disconnect),
												CommentActivity.this);
							}
							return false;
						}
					}));
		}
	}
	/**
	 * Sends an unlike for the comment in Utils.CMNTID. The list already shows the unlike, and
	 * revertCmntLike with false restores the like when the server does not confirm it.
	 */
	class CmntUnLike extends AsyncTask<CmntAdapter.Viewholder, Void, Void>
	{
		private ProgressHUD mProgressHUD;
		ArrayList<NameValuePair> pair;
		JSONObject jo;
		CmntAdapter.Viewholder holder;
		String valid;
		@Override
		protected Void doInBackground(CmntAdapter.Viewholder... params) {
			String token=Utils.getSharedData(CommentActivity.this,"token","");
			holder=params[0];
			pair=new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("token",token));
			pair.add(new BasicNameValuePair("comment_id",Utils.CMNTID));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Utilities.postData(Utils.URL + Utils.CMNT_UNLIKE, pair,
					new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							final Bundle response = msg.getData();
							if (response.getString("error").length() != 0) {
								revertCmntLike(holder, false);
							}
							if (response.getString("error").length() == 0) {
								final String JsonString = response
										.getString("data");
								runOnUiThread(new Runnable() {
									public void run() {

										try {
											jo = new JSONObject(JsonString);
										} catch (Exception e) {
											e.printStackTrace();
										}
										try {
											valid = jo == null ? "" : jo.optString("success");

											if (!valid.equals("true")) {
												revertCmntLike(holder, false);
											}
											if (valid.equals("true")) {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {

													}
												});

											}
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}
									}
								});

							} else {
								Utilities
										.ShowErrorMessage(
												"Error",
												getString(R.string.network_disconnect),
												CommentActivity.this);
							}
							return false;
						}
					}));
		}
	}
	/**
	 * Posts the text in edPost as a new comment on the action in Utils.ACTIONID and adds the
	 * server's copy of it to the list.
	 */
	class addPost extends AsyncTask<Void, Void, Void>
	{
		private ProgressHUD mProgressHUD;
		ArrayList<NameValuePair> pair;
		JSONObject jo;
		JSONObject user;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(CommentActivity.this, "", true,
					true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
		}

		@Override
		protected Void doInBackground(Void... params) {
			String token=Utils.getSharedData(CommentActivity.this,"token","");
			pair=new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("token",token));
			// Reads the box text when the task runs. The comment is tied to the action by
			// commentable_type "Action" and commentable_id.
			pair.add(new BasicNameValuePair("content",edPost.getText().toString()));
			pair.add(new BasicNameValuePair("commentable_id",Utils.ACTIONID));
			pair.add(new BasicNameValuePair("commentable_type","Action"));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Utilities.postData(Utils.URL + Utils.ACTION_ADD_CMNT, pair,
					new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							final Bundle response = msg.getData();
							if (response.getString("error").length() == 0) {
								final String JsonString = response
										.getString("data");
								runOnUiThread(new Runnable() {
									public void run() {
										mProgressHUD.dismiss();

										try {
											jo = new JSONObject(JsonString);
											user = jo.getJSONObject("user");
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}
										try {

											// The box is cleared first. The new item starts with
											// like count "0" and "false" because a fresh comment
											// has no likes. This needs the adp that getCmnt
											// creates; if adp is missing, the exception is caught
											// and reported.
											edPost.setText("");
											list.add(new CommentItem(jo.getString("id"),
													jo.getString("content"),
													jo.getString("created_at"),
													user.getString("id"),
													user.getString("username"),
													user.getString("avatar_url"),
													"0", "false"));
											adp.notifyDataSetChanged();
											setListViewHeightBasedOnChildren(lv);

										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}

									}
								});

							} else {
								mProgressHUD.dismiss();
								Utilities
										.ShowErrorMessage(
												"Error",
												getString(R.string.network_disconnect),
												CommentActivity.this);
							}
							return false;
						}
					}));
		}
	}
	/**
	 * Sends an unlike for the action in Utils.ACTIONID. The header icon was already switched by
	 * the Fav click, so this task either confirms the change or undoes it through restoreFav.
	 */
	class addUnLike extends AsyncTask<Void,Void,Void>
	{
		private ProgressHUD mProgressHUD;
		ArrayList<NameValuePair> pair;
		JSONObject jo;
		String valid;

		@Override
		protected Void doInBackground(Void... params) {
			String token=Utils.getSharedData(CommentActivity.this,"token","");
			pair=new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("token",token));
			pair.add(new BasicNameValuePair("action_id",Utils.ACTIONID));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Utilities.postData(Utils.URL + Utils.ACTION_UNLIKE, pair,
					new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							final Bundle response = msg.getData();
							// On a request error restoreFav puts the liked icon back, because
							// HasLike has not changed yet, and the else branch shows the network
							// message.
							if (response.getString("error").length() != 0) {
								restoreFav();
							}
							if (response.getString("error").length() == 0) {
								final String JsonString = response
										.getString("data");
								runOnUiThread(new Runnable() {
									public void run() {

										try {
											jo = new JSONObject(JsonString);
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}
										try {
											valid = jo == null ? "" : jo.optString("success");

											if (!valid.equals("true")) {
												restoreFav();
											}
											if (valid.equals("true")) {
												// The displayed count comes from the server's
												// like_count, not from local arithmetic.
												LikeNo=jo.getString("like_count");
												HasLike = "false";
												Fav.setImageResource(R.drawable.fav_deselect);
												if (LikeNo
														.equalsIgnoreCase("0")) {
													tvFav.setText("Be the first to like");
													tvFav.setTextColor(Color.parseColor("#a1998a"));

												} else {
													tvFav.setText(""+LikeNo);
													tvFav.setTextColor(Color.parseColor("#FF5C33"));
												}
												// The like button is re-enabled here on success, and
												// by restoreFav on failure.
												Fav.setEnabled(true);
												// Utils.action chooses which other screen's static
												// list gets the new state at Utils.position: 2 is
												// ExploreTabPeople, 0 is ActionFragment and 1 is
												// Cam_cmnt. This task sets like 1 and unlike 0, the
												// reverse of addLike. An index out of range throws
												// and is caught below.
												if(Utils.action==2)
												{
													ExploreTabPeople.list1.get(Utils.position).setLike(1);
													ExploreTabPeople.list1.get(Utils.position).setUnlike(0);
												}
												if(Utils.action==0)
												{
													ActionFragment.list.get(Utils.position).setLike(1);
													ActionFragment.list.get(Utils.position).setUnlike(0);
												}
												if(Utils.action==1)
												{
													Cam_cmnt.list.get(Utils.position).setLike(1);
													Cam_cmnt.list.get(Utils.position).setUnlike(0);
												}

											}
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}
									}
								});

							} else {
								Utilities
										.ShowErrorMessage(
												"Error",
												getString(R.string.network_disconnect),
												CommentActivity.this);
							}
							return false;
						}
					}));
		}
	}
	/**
	 * Sends a like for the action in Utils.ACTIONID. On success it takes HasLike and the count
	 * from the server; on failure restoreFav undoes the icon already switched by the Fav click.
	 */
	class addLike extends AsyncTask<Void,Void,Void>
	{
		private ProgressHUD mProgressHUD;
		ArrayList<NameValuePair> pair;
		JSONObject jo;
		String valid;

		@Override
		protected Void doInBackground(Void... params) {
			String token=Utils.getSharedData(CommentActivity.this,"token","");
			pair=new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("token",token));
			pair.add(new BasicNameValuePair("action_id",Utils.ACTIONID));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Utilities.postData(Utils.URL + Utils.ACTION_LIKE, pair,
					new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							final Bundle response = msg.getData();
							if (response.getString("error").length() != 0) {
								restoreFav();
							}
							if (response.getString("error").length() == 0) {
								final String JsonString = response
										.getString("data");
								runOnUiThread(new Runnable() {
									public void run() {

										try {
											jo = new JSONObject(JsonString);
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}
										try {
											valid = jo == null ? "" : jo.optString("success");

											if (!valid.equals("true")) {
												restoreFav();
											}
											if (valid.equals("true")) {
												// As in addUnLike, the count shown is the server's
												// value. A zero count shows the prompt in the muted
												// colour; any other count is shown in the highlight
												// colour.
												LikeNo=jo.getString("like_count");
												HasLike = "true";
												Fav.setImageResource(R.drawable.fav_select);
												if (LikeNo
														.equalsIgnoreCase("0")) {
													tvFav.setText("Be the first to like");
													tvFav.setTextColor(Color.parseColor("#a1998a"));

												} else {
													tvFav.setText(""+LikeNo);
													tvFav.setTextColor(Color.parseColor("#FF5C33"));
												}
												Fav.setEnabled(true);
												// Writes the reverse pair (like 0, unlike 1) into
												// the list that Utils.action selects, at
												// Utils.position.
												if(Utils.action==2)
												{
													ExploreTabPeople.list1.get(Utils.position).setLike(0);
													ExploreTabPeople.list1.get(Utils.position).setUnlike(1);
												}

												if(Utils.action==0)
												{
													ActionFragment.list.get(Utils.position).setLike(0);
													ActionFragment.list.get(Utils.position).setUnlike(1);
												}
												if(Utils.action==1)
												{
													Cam_cmnt.list.get(Utils.position).setLike(0);
													Cam_cmnt.list.get(Utils.position).setUnlike(1);
												}

											}
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}
									}
								});

							} else {
								Utilities
										.ShowErrorMessage(
												"Error",
												getString(R.string.network_disconnect),
												CommentActivity.this);
							}
							return false;
						}
					}));
		}
	}
	/**
	 * Looks up the product in ProductID. If the response holds a product, AvoidProducts is opened;
	 * otherwise a retry message is shown.
	 */
	class Lookup extends AsyncTask<Void, Void, Void> {

		private ProgressHUD mProgressHUD;
		ArrayList<NameValuePair> pair;
		JSONObject jo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressHUD = ProgressHUD.show(CommentActivity.this, "", true,
					true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
		}

		@Override
		protected Void doInBackground(Void... params) {
			String Token = Utils.getSharedData(CommentActivity.this, "token", "");
			pair = new ArrayList<NameValuePair>();
			// ProductID is set only for PurchaseDecision actions. The header click starts this
			// task only when Task is not "contacted".
			pair.add(new BasicNameValuePair("product_id", ProductID));
			pair.add(new BasicNameValuePair("token", Token));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Utilities.postData(Utils.URL+Utils.SCAN, pair, new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					Bundle response = msg.getData();
					if (response.getString("error").length() == 0) {
						final String JsonString = response.getString("data");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgressHUD.dismiss();
								try {
									jo = new JSONObject(JsonString);
									// The whole response is stored as text in the static
									// Utils.JSON_SCAN before AvoidProducts is started.
									Utils.JSON_SCAN = jo.toString();
									Log.e("abc", Utils.JSON_SCAN);
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}
								try {
									// The presence of a "product" key decides between the product
									// screen and the retry toast. If parsing failed, jo is null
									// and the catch reports the exception instead.
									if (jo.has("product")) {
										Intent i = new Intent(CommentActivity.this, AvoidProducts.class);
										startActivity(i);
									} else {
										Toast.makeText(CommentActivity.this,getResources().getString(R.string.tryAgain),Toast.LENGTH_LONG).show();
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
								CommentActivity.this);
					}

					return false;
				}
			}));

		}

	}
}
