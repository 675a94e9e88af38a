/*
 * Lists messages fetched from the server and opens either a chat or a recipient picker from that
 * list. On every resume, onPostResume empties the shared list and starts a getMsg task. Its
 * background step only builds the token parameter; onPostExecute sends it with Utilities.postData.
 * The reply handler parses the JSON into MessageItem objects, appends them to list, and installs a
 * new MessageAdapter over that same list. Tapping a row hands the message id and sender name to
 * Chat1 through static fields on Utils.
 */
package com.bridevel.android.tab5;

import android.annotation.TargetApi;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.bean.MessageItem;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.CustomImage;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.imageloader.imgldr;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Messages extends ParentActivity {
	/**
	 * getMsg appends parsed items here and MessageAdapter reads this same reference, not a copy.
	 * It is emptied on each resume so a reload does not duplicate rows.
	 */
	ArrayList<MessageItem> list = new ArrayList<MessageItem>();
	ListView listView;

	RelativeLayout back,add;
	TextView title;
	Typeface boldTypeface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		AirbrakeNotifier.register(Messages.this, getResources().getString(R.string.airbrake));
		// Both branches hide the asdf layout. Only API 21 and later also colour the system bars,
		// and that needs the draws-system-bar-backgrounds flag set and translucent status cleared
		// first.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			RelativeLayout air = (RelativeLayout) findViewById(R.id.asdf);
			air.setVisibility(View.GONE);
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(Color.parseColor("#99371F"));
			window.setNavigationBarColor(Color.parseColor("#000000"));
		} else {
			RelativeLayout air = (RelativeLayout) findViewById(R.id.asdf);
			air.setVisibility(View.GONE);
		}
		listView = (ListView) findViewById(R.id.action_list);
		title = (TextView) findViewById(R.id.action_title);
		boldTypeface = Typeface.createFromAsset(getResources().getAssets(),
				"Biko_Bold.otf");
		title.setTypeface(boldTypeface);
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Messages.this.onBackPressed();
			}
		});
		add = (RelativeLayout) findViewById(R.id.btnAdd);
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent(Messages.this, Recipient.class);
				Messages.this.startActivity(i);
				// Called right after startActivity so it sets this transition; onBackPressed
				// applies the opposite pair on the way back.
				overridePendingTransition(R.anim.pull_in_right,
						R.anim.push_out_left);
			}
		});

	}

	@Override
	protected void onPostResume() {
		// Reload the message list every time the screen comes back
		list.clear();
		// The current adapter reads this same list, so it must be told the list shrank before the
		// next layout pass. On the first resume no adapter exists, getAdapter returns null and
		// this check is false.
		if (listView.getAdapter() instanceof BaseAdapter) {
			((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
		// A new task object is needed each time, because an AsyncTask instance can be executed
		// only once.
		new getMsg().execute();
		super.onPostResume();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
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
	 * Renders each MessageItem as a row. It reads the caller's list directly, so changes to that
	 * list appear once the adapter is notified.
	 */
	public class MessageAdapter extends BaseAdapter {
		ArrayList<MessageItem> data;
		Context context;
		int resource;
		imgldr imageLoader;
		Typeface boldTypeface, light, regu;
		LayoutInflater inflater;
		
		public MessageAdapter(Activity activity, int layoutCb,
				ArrayList<MessageItem> listCb) {
			context = activity;
			this.resource = layoutCb;
			this.data = listCb;
			imageLoader = new imgldr(context);
			boldTypeface = Typeface.createFromAsset(context.getResources().getAssets(),
					"Biko_Bold.otf");
			light = Typeface.createFromAsset(context.getResources().getAssets(),
					"Biko_Light.otf");
			regu = Typeface.createFromAsset(context.getResources().getAssets(),
					"Biko_Regular.otf");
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// row starts as null, so the branch below runs on every call and a new row is inflated
			// for each position; convertView is not reused.
			View row = null;
			Viewholder holder = null;
			if (row == null) {
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resource, parent, false);
				holder = new Viewholder();
				holder.itemholder = data.get(position);
				holder.Msg = (TextView) row.findViewById(R.id.raw_msg_msg);
				holder.Time = (TextView) row.findViewById(R.id.raw_msg_time);
				holder.Name = (TextView) row.findViewById(R.id.raw_msg_name);
				holder.circle = (ImageView) row.findViewById(R.id.circle);
				holder.Img = (CustomImage) row.findViewById(R.id.raw_msg_img);
				holder.raw = (RelativeLayout) row.findViewById(R.id.raw_msg);
				holder.Time.setTypeface(light);
				holder.Name.setTypeface(regu);
				holder.Msg.setTypeface(regu);
				holder.Name.setText(holder.itemholder.getSender_name());
				holder.Msg.setText(holder.itemholder.getContent());
				// send_at must be all digits, because Long.parseLong throws NumberFormatException
				// for anything else, including an empty string.
				holder.Time.setText(Utils.getDateCurrentTimeZone(Long.parseLong(holder.itemholder.getSend_at())));
				// Unread messages are marked with a dot
				if (holder.itemholder.getRead().equals("false")) {
					holder.circle.setVisibility(View.VISIBLE);
				} else {
					// Any read value other than the exact text "false" hides the dot, including
					// the "true" default from getMsg.
					holder.circle.setVisibility(View.GONE);
				}
				imageLoader.DisplayImage(holder.itemholder.getSender_img(), holder.Img);
			}
			rawClick(holder);
			return row;
		}
		
		/**
		 * Passes the tapped message to Chat1 through static Utils fields rather than intent
		 * extras. Both fields are written before startActivity, and a later tap overwrites them.
		 */
		private void rawClick(final Viewholder holder) {
			holder.raw.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Utils.msgId = holder.itemholder.getId();
					Utils.another_user_name = holder.itemholder.getSender_name();
					Intent i = new Intent(context, Chat1.class);
					Messages.this.startActivity(i);
					overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});
		}

		class Viewholder {
			MessageItem itemholder;
			RelativeLayout raw;
			CustomImage Img;
			TextView Msg, Time, Name;
			ImageView circle;
		}
	}

	/**
	 * Fetches the message list. doInBackground only builds the parameters; the network call starts
	 * from onPostExecute on the main thread.
	 */
	class getMsg extends AsyncTask<Void, Void, Void> {
		ArrayList<NameValuePair> pair;
		JSONObject jsonObject;
		JSONArray jsonArray;

		/**
		 * These fields carry over between loop iterations. send_at and read are overwritten only
		 * when the JSON has those keys. So if entry A has sent_at "100" and entry B has no
		 * sent_at, both get "100"; a first entry without it gets "1436135549".
		 */
		String id, valid, content, sender_id, sender_name, sender_img,
				send_at = "1436135549", read = "true";

		private ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The cancel listener is empty, so dismissing the progress dialog does not stop the
			// request.
			mProgressHUD = ProgressHUD.show(Messages.this, "", true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
		}

		@Override
		protected Void doInBackground(Void... params) {
			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("token", Utils.getSharedData(
					Messages.this, "token", "")));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The Handler is built here on the main thread, so its callback runs on the main
			// looper when postData delivers the reply.
			Utilities.postData(Utils.URL + Utils.MSG, pair, new Handler(
					new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							Bundle response = msg.getData();
							// An empty "error" string marks success, and "data" then holds the
							// JSON array text.
							if (response.getString("error").length() == 0) {
								final String JsonString = response
										.getString("data");
								Messages.this.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										mProgressHUD.dismiss();
										// A parse failure is only reported and jsonArray keeps its
										// old value, which is null on the first load. The loop
										// below then throws, and the second catch shows the error
										// dialog.
										try {
											jsonArray = new JSONArray(
													JsonString);
											Log.e("MSG", JsonString);
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}
										try {
											for (int i = 0; i < jsonArray
													.length(); i++) {
												JSONObject jo = jsonArray
														.getJSONObject(i);
												// Each entry needs a sender object with id, username
												// and avatar_url, plus top-level id and content. A
												// missing key throws JSONException, which ends the
												// loop with earlier items already in list but no
												// adapter set.
												JSONObject sender = jo
														.getJSONObject("sender");
												id = jo.getString("id");
												sender_id = sender
														.getString("id");
												sender_name = sender
														.getString("username");
												sender_img = sender
														.getString("avatar_url");
												content = jo
														.getString("content");
												if (jo.has("sent_at")) {
													send_at = jo
															.getString("sent_at");
												}
												if (jo.has("read")) {
													read = jo.getString("read");
												}
												list.add(new MessageItem(id,
														sender_id, sender_name,
														sender_img, content,
														send_at, read));
											}
											MessageAdapter adp = new MessageAdapter(
													(Activity) Messages.this,
													R.layout.raw_messages, list);
											listView.setAdapter(adp);
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
											Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), Messages.this);
										}

									}
								});

							} else {
								// list was cleared on resume, so after a failure any old adapter
								// is left over an empty list.
								mProgressHUD.dismiss();
								Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect),
										Messages.this);
							}
							// Returning false lets the Handler's own handleMessage run as well,
							// and that does nothing for a plain Handler.
							return false;
						}
					}));
			super.onPostExecute(result);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

	}
}
