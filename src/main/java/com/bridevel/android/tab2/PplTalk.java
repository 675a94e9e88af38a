/*
 * Shows the comments of one campaign in a paged list, lets a logged-in user post a comment and
 * vote each comment up or down, and opens a comment's detail screen or its author's profile.
 * onCreate wires the views, clears the shared static list and starts getCmnt, whose reply is
 * parsed into PplTalkItem objects appended to that list; the first reply builds the CamCmntAdapter
 * and later replies only refresh it. Scrolling to the last row asks for the next page while
 * isLoading is false and the previous page held more than 19 comments. In all three tasks
 * doInBackground only builds the request parameters; the request itself is sent in onPostExecute
 * through Utilities.postData, and a Handler on the UI thread handles the reply. The detail and
 * profile screens get their data through static Utils fields rather than intent extras.
 */
package com.bridevel.android.tab2;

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
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevel.android.Login1;
import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.bean.PplTalkItem;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.CustomImage;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.imageloader.imgldr;
import com.bridevel.android.tab4.UserProfile;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PplTalk extends ParentActivity implements AbsListView.OnScrollListener {
	SystemBarTintManager tintManager;
	Typeface Regular, Bold;
	/**
	 * Holds the most recently fetched page; its length decides whether another page is requested,
	 * and it becomes an empty array when the reply is not a valid JSON array.
	 */
	JSONArray jAry;
	/**
	 * Static, so it outlives the activity and is shared with any other code that reads it; the
	 * adapter keeps this same reference, so appending here and calling notifyDataSetChanged is
	 * enough to show new rows.
	 */
	public static ArrayList<PplTalkItem> list = new ArrayList<PplTalkItem>();
	CamCmntAdapter adp;
	RelativeLayout Back;
	EditText ed;
	TextView tvPost, tvTitle;
	/**
	 * Set to "1" or "-1" by the vote click handlers just before a Vote task is built, since Vote
	 * copies it when it is constructed.
	 */
	String vote;
	ListView lv;
	private int currentScrollState;
	int currentFirstVisibleItem;
	int currentVisibleItemCount;
	int currentTotalItemCount;
	/**
	 * False only while the next page may be requested; getCmnt also reads it to tell the first
	 * load, which must create the adapter, from later loads, which only refresh it.
	 */
	boolean isLoading = false;
	/**
	 * One-based page number sent with each getCmnt request; isScrollCompleted raises it before
	 * asking for the next page.
	 */
	int page = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ppl_talk);

		AirbrakeNotifier.register(PplTalk.this,getResources().getString(R.string.airbrake));
		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		// Both branches hide relativeLayout40; only on Lollipop and later are the status and
		// navigation bar colors set directly on the window.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			RelativeLayout lin=(RelativeLayout) findViewById(R.id.relativeLayout40);
			lin.setVisibility(View.GONE);
			/***statusBar***/
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(Color.parseColor("#99371F"));
			/***navigationBar***/
			window.setNavigationBarColor(Color.parseColor("#000000"));

		}
		else
		{
			RelativeLayout lin=(RelativeLayout)findViewById(R.id.relativeLayout40);

			lin.setVisibility(View.GONE);
		}

		// intComp must run before getCmnt, because the reply handler uses lv; the static list is
		// cleared so comments from an earlier visit are not shown again.
		intComp();
		list.clear();
		new getCmnt().execute();
	}

	@Override
	protected void onResume() {
		// On the first resume the adapter has not been built yet, because getCmnt has not replied,
		// so the NullPointerException is caught and ignored; later resumes redraw rows from the
		// possibly changed items.
		try {
			adp.notifyDataSetChanged();
		} catch (Exception e) {
		}
		super.onResume();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only cached here; currentFirstVisibleItem is used again when the adapter is first set,
		// to keep the scroll position.
		this.currentFirstVisibleItem = firstVisibleItem;
		this.currentVisibleItemCount = visibleItemCount;
		this.currentTotalItemCount = totalItemCount;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.currentScrollState = scrollState;
		this.isScrollCompleted();
	}
	/**
	 * Runs on each scroll state change. Example: with 20 rows loaded and row 19 visible, 19 >= 20
	 * - 1 holds, so isLoading turns true and page goes from 1 to 2; the request is sent only when
	 * the last page had 20 or more items, otherwise isLoading stays true and no further pages are
	 * asked for.
	 */
	private void isScrollCompleted() {
		if (lv.getLastVisiblePosition() >= adp.getCount() - 1 && !isLoading)
		{
			isLoading = true;
			page++;
			if(jAry.length()>19){
				new getCmnt().execute();
			}
		}
	}
	/**
	 * Sets the translucent status bar to the given {@code boolean} value.
	 *
	 * @param on {@code True} if using translucent status.
	 */
	private void setTranslucentStatus(boolean on) {
		// Sets or clears only the FLAG_TRANSLUCENT_STATUS bit, leaving the other window flags
		// unchanged, then applies the changed attributes back to the window.
		Window win = getWindow();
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
	 * Loads both fonts from assets, binds the views and attaches all listeners; lv must get this
	 * activity as its scroll listener for paging to work.
	 */
	private void intComp() {
		//	setTypeface
		Regular = Typeface.createFromAsset(getResources().getAssets(), "Biko_Regular.otf");
		Bold = Typeface.createFromAsset(getResources().getAssets(), "Biko_Bold.otf");

		ed = (EditText) findViewById(R.id.edCmnt);
		ed.setTypeface(Regular);

		// Returning false leaves the touch to the EditText, so it still takes focus and places the
		// cursor.
		ed.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				return false;
			}
		});
		ed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			}
		});
		tvPost = (TextView) findViewById(R.id.tvPost);
		tvPost.setTypeface(Regular);
		tvPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty saved token means the user is not logged in, so the login screen opens
				// instead; an empty comment text is ignored without a message.
				String token = Utils.getSharedData(PplTalk.this, "token", "");
				if (token.length() > 0) {
					if(!ed.getText().toString().equals("")){
						new addCmnt().execute();
					}
				} else {
					Intent i = new Intent(PplTalk.this, Login1.class);
					startActivity(i);
					overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			}
		});
		tvTitle = (TextView) findViewById(R.id.action_title);
		// The title comes from the static Utils.camp_title, which must be set before this screen
		// opens.
		tvTitle.setText(Utils.camp_title);
		tvTitle.setTypeface(Bold);
		Back = (RelativeLayout) findViewById(R.id.back);
		Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		lv = (ListView) findViewById(R.id.lv_cmnt);
		lv.setOnScrollListener(this);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	/**
	 * Casts one up or down vote and keeps the row's optimistic values on success, or rolls them
	 * back through restore on any failure reply or network error.
	 */
	class Vote extends AsyncTask<CamCmntAdapter.Viewholder, Void, Void> {

		CamCmntAdapter.Viewholder v;
		ArrayList<NameValuePair> pair;
		JSONObject jo;
		String sucess;
		private ProgressHUD mProgressHUD;
		// Copied when the task is built on the UI thread, so a later tap cannot change them.
		String voteValue = vote;
		String cmntId = Utils.cmnt_id;
		/**
		 * Filled by the click handler with the row's values from before the tap, before execute is
		 * called; restore writes them back.
		 */
		String prevCount;
		int prevLike, prevDislike;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(CamCmntAdapter.Viewholder... params) {
			// The holder passed to execute; its item and buttons are what the reply handler
			// updates or restores.
			this.v = params[0];

			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("token", Utils.getSharedData(PplTalk.this, "token", "")));
			// vote and Utils.cmnt_id are copied when the task is built. The click handler must set
			// both before building it.
			pair.add(new BasicNameValuePair("comment_id", cmntId));
			pair.add(new BasicNameValuePair("value", voteValue));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Built in onPostExecute, so the Handler is bound to the UI thread's looper and its
			// callback, including the runOnUiThread body, runs on that thread.
			Handler resultHandler = new Handler(new Handler.Callback() {
				@Override
				//the result will be received here
				public boolean handleMessage(Message message) {

					Bundle response = message.getData();

					//  Empty string will be returned if all is well
					if (response.getString("error").length() == 0)
					{

						final String JsonString = response.getString("data");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Stuff that updates the UI
								try {
									// If the reply is not valid JSON, jo stays null and the read
									// of "success" below throws, which is caught and reported.
									jo = new JSONObject(JsonString);
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}

								try {
									sucess = jo.getString("success");
									// The buttons were disabled when the vote was cast. They are
									// enabled again once the server replies.
									if (sucess.equals("true")) {
										// On success the optimistic like count and flags already
										// in the item are kept; the refresh redraws every row from
										// its item, which also resets the icon of the other
										// button.
										adp.notifyDataSetChanged();
										v.up.setEnabled(true);
										v.down.setEnabled(true);
									} else {
										restore();
										if (jo.has("message")) {
											Toast.makeText(PplTalk.this, jo.getString("message"), Toast.LENGTH_LONG)
													.show();
										}
									}
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}
							}
						});

					}
					else
					{   // 	Error
						restore();
						Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect),PplTalk.this);
					}

					return false;
				}
			});
			// The request leaves here, after doInBackground, with the values captured when the
			// task was built.
			Utilities.postData(Utils.URL + Utils.UP_DOWN, pair, resultHandler);

		}

		/** Puts the row back as it was before the tap, and lets the user vote again. */
		void restore() {
			// The prev values are those captured before the tap changed the item, so writing them
			// back returns the count and both flags to their state before the vote.
			v.itemholder.setLike_count(prevCount);
			v.itemholder.setLike(prevLike);
			v.itemholder.setDislike(prevDislike);
			adp.notifyDataSetChanged();
			v.up.setEnabled(true);
			v.down.setEnabled(true);
		}
	}

	/**
	 * Posts the text in the input as a new comment on the current campaign and, on success,
	 * appends the returned comment to the list.
	 */
	class addCmnt extends AsyncTask<Void, Void, Void> {
		ArrayList<NameValuePair> pair;
		JSONObject jo, user;
		ProgressHUD mProgressHUD;
		String sucess;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A progress HUD is shown until a reply arrives; cancelling it does nothing else, and
			// the request still completes.
			mProgressHUD = ProgressHUD.show(PplTalk.this, "", true, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) {
			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("token", Utils.getSharedData(PplTalk.this, "token", "")));
			// The text is read when the task runs, so text typed between the tap and this point is
			// what gets posted.
			pair.add(new BasicNameValuePair("content", ed.getText().toString()));
			pair.add(new BasicNameValuePair("commentable_id", Utils.camp_id));
			pair.add(new BasicNameValuePair("commentable_type", "Campaign"));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {


			Handler resultHandler = new Handler(new Handler.Callback() {
				@Override
				//the result will be received here
				public boolean handleMessage(Message message) {

					Bundle response = message.getData();

					//  Empty string will be returned if all is well
					if (response.getString("error").length() == 0)
					{

						final String JsonString = response.getString("data");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Stuff that updates the UI
								mProgressHUD.dismiss();
								// If the "user" object is missing, user stays null and building
								// the item below throws, which lands in the catch that shows a
								// message.
								try {
									jo = new JSONObject(JsonString);
									user = jo.getJSONObject("user");
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}

								try {
									// The input is cleared only after a success reply. On an error
									// the text stays for another attempt.
									// A freshly posted comment starts with like count "0", vote
									// "null", reply count "0" and no like or dislike. It is
									// appended at the end of the list.
									PplTalkItem item = new PplTalkItem(jo.getString("id"), jo.getString("content"),
											jo.getString("parent_id"), jo.getString("created_at"), user.getString("id"),
											user.getString("username"), user.getString("avatar_url"),
											"0", "null", "0", 0, 0);
									// add to list
									list.add(item);
									ed.setText("");
									adp.notifyDataSetChanged();
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
									// Shows the server's "message" when the parsed reply has one,
									// and otherwise the generic network text.
									Toast.makeText(PplTalk.this, jo != null && jo.has("message") ? jo.optString("message")
											: getString(R.string.network_disconnect), Toast.LENGTH_LONG).show();
								}
							}

						});

					}
					else
					{   // 	Error
						// A network error leaves the input untouched, so the user can tap post
						// again.
						mProgressHUD.dismiss();
						Utilities.ShowErrorMessage("Error",getString(R.string.network_disconnect),PplTalk.this);
					}


					return false;
				}
			});
			Utilities.postData(Utils.URL + Utils.ACTION_ADD_CMNT, pair, resultHandler);

		}
	}

	/**
	 * Draws each comment row from the shared list and attaches the click handlers for voting,
	 * opening the detail screen and opening the author's profile.
	 */
	public class CamCmntAdapter extends BaseAdapter {
		Context context;
		int resource;
		ArrayList<PplTalkItem> data;
		imgldr il;
		LayoutInflater inflater;
		Typeface tf;

		/**
		 * data is the same ArrayList the activity appends to, so no copy is made and new items
		 * show up after notifyDataSetChanged.
		 */
		public CamCmntAdapter(Activity activity, int listCb, ArrayList<PplTalkItem> list) {
			context = activity;
			resource = listCb;
			data = list;
			il = new imgldr(context);
			tf = Typeface.createFromAsset(context.getResources().getAssets(), "Biko_Regular.otf");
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
			// Every row reports id 0, so row ids cannot be used to tell comments apart.
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Because convertView is ignored, each call makes a new holder bound to the item at
			// this position, and new listeners go on the new views only.
			Viewholder holder = null;
			// rows are always inflated anew, convertView is not reused
			View row = null;
			if (row == null) {
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resource, parent, false);
				holder = new Viewholder();
				// The holder keeps a reference to the list item itself, so the vote handlers
				// change the stored comment directly, and a later redraw shows those changes.
				holder.itemholder = data.get(position);

				holder.raw = (RelativeLayout) row.findViewById(R.id.raw_div);

				holder.Content = (TextView) row.findViewById(R.id.raw_cam_cmnt);
				holder.User = (TextView) row.findViewById(R.id.raw_cam_cmnt_user);
				holder.Time = (TextView) row.findViewById(R.id.raw_cam_cmnt_time);
				holder.Chat_count = (TextView) row.findViewById(R.id.raw_cam_cmnt_chat_count);
				holder.Cmnt_count = (TextView) row.findViewById(R.id.raw_cam_cmnt_count);

				holder.Avtar=(CustomImage)row.findViewById(R.id.raw_camp_cmnt_avtar);

				holder.up = (ImageView) row.findViewById(R.id.up);
				holder.down = (ImageView) row.findViewById(R.id.down);

				holder.Content.setTypeface(tf);
				// The comment body is rendered as HTML, so tags in it format the text rather than
				// appearing literally.
				holder.Content.setText(Html.fromHtml(holder.itemholder.getContent()));
				holder.User.setTypeface(tf);
				holder.User.setText(holder.itemholder.getUsername());
				holder.Time.setTypeface(tf);
				// created_at must be a numeric string; Long.parseLong throws NumberFormatException
				// for anything else.
				holder.Time.setText(Utils.getDateCurrentTimeZone(Long.parseLong(holder.itemholder.getCreated_at())));

				holder.Chat_count.setTypeface(tf);
				holder.Chat_count.setText(holder.itemholder.getReply_count());
				holder.Cmnt_count.setTypeface(tf);
				holder.Cmnt_count.setText(holder.itemholder.getLike_count());
				// A flag equal to 1 selects the filled icon; any other value shows the plain one.
				if (holder.itemholder.getLike() == 1) {
					holder.up.setImageResource(R.drawable.up1);
				} else {
					holder.up.setImageResource(R.drawable.up);
				}
				if (holder.itemholder.getDislike() == 1) {
					holder.down.setImageResource(R.drawable.down2);
				} else {
					holder.down.setImageResource(R.drawable.down);
				}
				il.DisplayImage(holder.itemholder.getAvtar_url(), holder.Avtar);
			}
			// Listeners are attached on every call, since every call makes new views.
			rawClick(holder, position);
			upClick(holder);
			downClick(holder);
			AvtarClick(holder);
			UserClick(holder);

			return row;
		}
		/**
		 * The intent carries no extras; UserProfile gets the author only through the static
		 * Utils.user_id set just before it starts.
		 */
		private void UserClick(final Viewholder holder){
			holder.User.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.user_id=holder.itemholder.getUser_id();
					Intent i=new Intent(context,UserProfile.class);
					startActivity(i);
					overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});
		}
		private void AvtarClick(final  Viewholder holder){
			holder.Avtar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.user_id=holder.itemholder.getUser_id();
					Intent i=new Intent(context,UserProfile.class);
					startActivity(i);
					overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});
		}
		/**
		 * Copies every field of the tapped comment, and its list position, into static Utils
		 * fields, because PplTalkInfo is started without extras.
		 */
		private void rawClick(final Viewholder holder, final int pos) {
			holder.raw.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Utils.user_id=holder.itemholder.getUser_id();
					Utils.c_avtar=holder.itemholder.getAvtar_url();
					Utils.c_content=holder.itemholder.getContent();
					Utils.c_user=holder.itemholder.getUsername();
					Utils.c_time=holder.itemholder.getCreated_at();
					Utils.c_chat_count=holder.itemholder.getReply_count();
					Utils.c_like_count=holder.itemholder.getLike_count();
					Utils.cmnt_id=holder.itemholder.getId();
					Utils.parent_id=holder.itemholder.getParent_id();
					Utils.like=holder.itemholder.getLike();
					Utils.unlike=holder.itemholder.getDislike();
					Utils.position=pos;
					Intent i = new Intent(context, PplTalkInfo.class);
					startActivity(i);
					overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});

		}

		/**
		 * Applies the up vote to the row at once and then sends it. Example: count 5 with an
		 * earlier dislike gives mine -1, so 5 + 1 - (-1) = 7; with an earlier like, mine 1 leaves
		 * it at 5; with no vote, 6.
		 */
		private void upClick(final Viewholder holder) {
			holder.up.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String token = Utils.getSharedData(PplTalk.this, "token", "");
					if (token.length() > 0) {
						vote = "1";
						// A like count that is not a whole number throws NumberFormatException
						// here, before anything is changed.
						int temp = Integer.parseInt(holder.itemholder.getLike_count());
						// The server keeps one vote a user, so the count moves from this user's
						// earlier vote (1, -1 or none) to the new one.
						int mine = holder.itemholder.getLike() == 1 ? 1 : (holder.itemholder.getDislike() == 1 ? -1 : 0);
						temp += 1 - mine;
						// vote and Utils.cmnt_id must both be set before new Vote(), since the
						// task copies them in its field initializers.
						Utils.cmnt_id = holder.itemholder.getId();
						Vote task = new Vote();
						// The old values are captured before the item is overwritten below, so
						// restore can undo the change.
						task.prevCount = holder.itemholder.getLike_count();
						task.prevLike = holder.itemholder.getLike();
						task.prevDislike = holder.itemholder.getDislike();
						holder.itemholder.setLike_count("" + temp);
						holder.itemholder.setLike(1);
						holder.itemholder.setDislike(0);
						holder.up.setImageResource(R.drawable.up1);
						// Both buttons stay disabled until the reply arrives, so a second vote
						// cannot be sent while this one is pending.
						holder.up.setEnabled(false);
						holder.down.setEnabled(false);
						task.execute(holder);
					} else {
						Intent i = new Intent(PplTalk.this, Login1.class);
						startActivity(i);
						overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					}
				}
			});
		}

		/**
		 * Same flow as the up vote, with the target vote -1. Example: count 5 with an earlier like
		 * gives 5 - 1 - 1 = 3; with an earlier dislike it stays 5; with no vote, 4.
		 */
		private void downClick(final Viewholder holder) {
			holder.down.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String token = Utils.getSharedData(PplTalk.this, "token", "");
					if (token.length() > 0) {
						vote = "-1";
						int temp = Integer.parseInt(holder.itemholder.getLike_count());
						int mine = holder.itemholder.getLike() == 1 ? 1 : (holder.itemholder.getDislike() == 1 ? -1 : 0);
						temp += -1 - mine;
						Utils.cmnt_id = holder.itemholder.getId();
						Vote task = new Vote();
						task.prevCount = holder.itemholder.getLike_count();
						task.prevLike = holder.itemholder.getLike();
						task.prevDislike = holder.itemholder.getDislike();
						holder.itemholder.setLike_count("" + temp);
						holder.itemholder.setLike(0);
						holder.itemholder.setDislike(1);
						holder.down.setImageResource(R.drawable.down2);
						holder.up.setEnabled(false);
						holder.down.setEnabled(false);
						task.execute(holder);
					} else {
						Intent i = new Intent(PplTalk.this, Login1.class);
						startActivity(i);
						overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					}
				}
			});
		}

		/**
		 * Holds one row's views and the PplTalkItem that row shows; Up and Down are never assigned
		 * by getView.
		 */
		class Viewholder {
			RelativeLayout Up, Down, raw;
			ImageView up, down;
			TextView Content, User, Time, Chat_count, Cmnt_count;
			CustomImage Avtar;
			PplTalkItem itemholder;
		}
	}

	/**
	 * Fetches one page of campaign comments, appends them to the list, and either builds the
	 * adapter on the first load or refreshes it and updates isLoading on later loads.
	 */
	class getCmnt extends AsyncTask<Void, Void, Void> {
		ArrayList<NameValuePair> pair;
		String valid;
		private ProgressHUD mProgressHUD;

		/**
		 * Reused for each comment while looping; they hold the values of the last comment parsed.
		 */
		String id = null;
		String content = null;
		String parent_id = null;
		String created_at = null;
		String user_id = null;
		String username = null;
		String avtar_url = null;
		String like_count = null;
		String logged_in_user_vote = null;
		String reply_count = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(PplTalk.this, "", true, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) {
			pair = new ArrayList<NameValuePair>();
			// page is read when the task runs, after isScrollCompleted has raised it.
			pair.add(new BasicNameValuePair("campaign_id", Utils.camp_id));
			pair.add(new BasicNameValuePair("token", Utils.getSharedData(PplTalk.this, "token", "")));
			pair.add(new BasicNameValuePair("page", page+""));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Handler resultHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message message) {

					Bundle response = message.getData();

					if (response.getString("error").length() == 0)   //  Empty string will be returned if all is well
					{

						final String JsonString = response.getString("data");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Stuff that updates the UI
								mProgressHUD.dismiss();
								try {

									jAry = new JSONArray(JsonString);
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
									// An empty array makes the loop below a no-op and makes every
									// later length check see 0, so a bad reply stops further
									// paging.
									jAry = new JSONArray();
								}
								// looping through all comments
								try {
									// If any comment lacks a field, the exception ends the loop
									// there; comments parsed before it stay in the list.
									for (int i = 0; i < jAry.length(); i++) {
										JSONObject jo = jAry.getJSONObject(i);
										JSONObject User = jo.getJSONObject("user");
										id = jo.getString("id");
										content = jo.getString("content");
										parent_id = jo.getString("parent_id");
										created_at = jo.getString("created_at");
										user_id = User.getString("id");
										username = User.getString("username");
										avtar_url = User.getString("avatar_url");
										like_count = jo.getString("like_count");
										logged_in_user_vote = jo.getString("logged_in_user_vote");
										reply_count = jo.getString("reply_count");
										PplTalkItem item = new PplTalkItem(id, content, parent_id, created_at, user_id, username,
												avtar_url, like_count, logged_in_user_vote, reply_count, 0, 0);
										// add to list
										list.add(item);
									}
								} catch (Exception ex) {
									AirbrakeNotifier.notify(ex);
								}

								// isLoading is true here only when isScrollCompleted started this
								// request; on the first load it is still false.
								if (PplTalk.this.isLoading) {

									runOnUiThread(new Runnable() {
										public void run() {

											adp.notifyDataSetChanged();

											// a full page (more than 19 comments) means more may follow
											if (jAry.length()>19) {
												isLoading = false;
											} else {
												// Fewer than 20 comments means this was the last
												// page, so isLoading stays true and
												// isScrollCompleted never requests again.
												isLoading = true;
											}
										}
									});

								} else {
									// The first load builds the adapter over the shared list;
									// later loads reuse it and only call notifyDataSetChanged.
									adp = new CamCmntAdapter(PplTalk.this, R.layout.raw_campaign_comment, list);
									lv.setAdapter(adp);
									// Puts the row that was first on screen back at the top, which
									// is row 0 on a fresh load.
									lv.setSelectionFromTop(currentFirstVisibleItem, 0);
								}
							}
						});

					} else {   // 	Error
						mProgressHUD.dismiss();
						Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect),PplTalk.this);
					}

					return false;
				}
			});
			// The request is sent only now, with the parameters built in doInBackground; the HUD
			// shown in onPreExecute is dismissed in the handler on either outcome.
			Utilities.postData(Utils.URL + Utils.CAMPAIGN_CMNT, pair, resultHandler);
			super.onPostExecute(result);
		}
	}

}
