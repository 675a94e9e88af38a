/*
 * Shows a two-person chat thread and lets the user post to it. onCreate loads past messages with
 * getMsg and wires the send button to sendMsg. Both tasks build a token-bearing parameter list,
 * post it through Utilities.postData and, on the UI thread, turn each JSON message into a ChatItem
 * appended to the shared list field. getMsg has to succeed first, because it sets
 * Utils.another_user_id, which sendMsg sends as recipient_id and both tasks use to pick a
 * message's side. ChatAdapter renders that same list, placing each message in one of two view
 * pairs by its side value.
 */
package com.bridevel.android.tab5;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.bean.ChatItem;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.CustomImage;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.gcm.PushTokenizer;
import com.bridevel.android.imageloader.imgldr;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Chat1 extends ParentActivity {

	ChatAdapter adp;
	imgldr il;
	ListView lv;
	RelativeLayout back;
	Bundle extras;
	TextView title;
	EditText edChat;
	Typeface tf;
	CustomImage myPic;
	/**
	 * Single backing list shared by getMsg, sendMsg and ChatAdapter; the adapter keeps this same
	 * reference, so an append followed by notifyDataSetChanged shows up without rebuilding the
	 * adapter.
	 */
	ArrayList<ChatItem> list = new ArrayList<ChatItem>();
	ImageView send;
	/**
	 * Text captured when send is clicked; sendMsg reads it later as the content parameter, so
	 * edits made after the click do not change what is posted.
	 */
	String content1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);

		AirbrakeNotifier.register(this, getResources().getString(R.string.airbrake));

		il = new imgldr(Chat1.this);

		extras = this.getIntent().getExtras();
		// When the activity is started with extras, the push_id extra is handed to
		// PushTokenizer.readPush before the screen loads.
		if (extras != null) {
			PushTokenizer pt = new PushTokenizer(this);
			pt.readPush(extras.getString("push_id"));
		}

		// relativeLayout40 is hidden on every version; only API 21 and up also recolor the system
		// bars. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and translucent status cleared for
		// setStatusBarColor to take effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			((RelativeLayout) findViewById(R.id.relativeLayout40))
					.setVisibility(View.GONE);
			Window w = getWindow();
			w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
			w.setStatusBarColor(Color.parseColor("#99371F"));
			w.setNavigationBarColor(Color.parseColor("#000000"));
		} else {
			((RelativeLayout) findViewById(R.id.relativeLayout40))
					.setVisibility(View.GONE);
		}

		tf = Typeface.createFromAsset(getResources().getAssets(),
				"Biko_Regular.otf");

		edChat = (EditText) findViewById(R.id.edChat);
		edChat.setTypeface(tf);
		
		// Returns false so the touch still reaches the EditText for focus and cursor placement;
		// the later setSoftInputMode call is the one left in effect, ADJUST_RESIZE.
		edChat.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				return false;
			}
		});
		
		edChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		});

		lv = (ListView) findViewById(R.id.listView1);
		
		myPic = (CustomImage) findViewById(R.id.pic);
		
		// The saved AVTAR_TAG value, empty if never stored, is passed to il.DisplayImage together
		// with myPic.
		il.DisplayImage(
				Utils.getSharedData(Chat1.this, Utils.AVTAR_TAG, ""), myPic);
		
		title = (TextView) findViewById(R.id.action_title);
		// Left blank until getMsg parses the reply and sets it to the other user's username.
		title.setText("");
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		title.setTypeface(tf);

		list.clear();
		new getMsg().execute();

		send = (ImageView) findViewById(R.id.send);
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				content1 = edChat.getText().toString();
				// Only an exactly empty field is skipped; whitespace-only text still starts
				// sendMsg.
				if (!content1.equalsIgnoreCase("")) {
					new sendMsg().execute();
				}
			}
		});

	}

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
	 * Loads the conversation history. Only the parameter list is built in doInBackground; the post
	 * is started from onPostExecute and its reply is handled in the Handler callback.
	 */
	class getMsg extends AsyncTask<Void, Void, Void> {

		private ProgressHUD mProgressHUD;
		ArrayList<NameValuePair> pair;
		String sender_id, sender_name, sender_img, chatid, content, sent_at,
				valid;
		int side;
		JSONArray jAry;
		JSONObject jo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Cancelable dialog whose cancel listener is empty, so cancelling does not stop the
			// request; every reply path below dismisses it.
			mProgressHUD = ProgressHUD.show(Chat1.this, "", true, true,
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
					Chat1.this, "token", "")));

			return null;
		}

		@Override
		protected void onPostExecute(Void result1) {
			// Path is Utils.PASTMSG followed by Utils.msgId. The callback treats an empty "error"
			// string in the reply Bundle as success and takes the body from "data".
			Utilities.postData(Utils.URL + Utils.PASTMSG + Utils.msgId, pair,
					new Handler(new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {

							Bundle data = msg.getData();
							if (data.getString("error").length() == 0) {

								final String JsonString = data
										.getString("data");

								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										mProgressHUD.dismiss();

										try {

											// This block sets Utils.another_user_id before the
											// loop below compares against it. sendMsg also uses it
											// as recipient_id. If this block fails, an error is
											// shown, sending is disabled and the loop is skipped.
											jo = new JSONObject(JsonString);
											
											jAry = jo.getJSONArray("messages");

											JSONObject User = jo.getJSONObject("user");
											Utils.another_user_id = User.getString("id");
											Utils.another_user_name = User.getString("username");
											title.setText(Utils.another_user_name);
											
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
											send.setEnabled(false);
											Utilities.ShowErrorMessage("Error", Chat1.this
													.getString(R.string.network_disconnect),
													Chat1.this);
											return;
										}

										try {

											// Each message needs sender.id, sender.username,
											// sender.avatar_url, id, content and sent_at; a
											// missing key throws and ends the loop, so entries
											// parsed before it stay in list but no adapter is set.
											for (int i = 0; i < jAry.length(); i++) {

												JSONObject jo = jAry
														.getJSONObject(i);

												JSONObject sender = jo
														.getJSONObject("sender");
												sender_id = sender
														.getString("id");
												sender_name = sender.getString("username");
												sender_img = sender.getString("avatar_url");
												
												chatid = jo.getString("id");
												content = jo.getString("content");
												sent_at = jo.getString("sent_at");
												
												// 0 = message from the other user, 1 = own message
												if(sender_id.equals(Utils.another_user_id))
												{
													side = 0;
												}
												else
												{
													side = 1;
												}
												
												list.add(new ChatItem(chatid, content, sent_at, sender_id, sender_name, sender_img, side));
											}
											
											// A new adapter over list is set each time the history
											// loads; sendMsg later reuses it through adp.
											adp = new ChatAdapter(Chat1.this, R.layout.raw_chat, list);
											lv.setAdapter(adp);
											// Selects the last row so the end of the conversation
											// is visible.
											lv.setSelection(lv.getCount() - 1);
											
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}
									}
								});

							} else {

								mProgressHUD.dismiss();
								Utilities.ShowErrorMessage("Error", Chat1.this
										.getString(R.string.network_disconnect),
										Chat1.this);
							}
							return false;
						}
					}));

			super.onPostExecute(result1);
		}

	}

	/**
	 * Posts content1 to Utils.SEND_CHAT addressed to Utils.another_user_id, then appends the
	 * message object the server returns, so the shown entry carries the server's id and sent_at
	 * rather than the local text.
	 */
	class sendMsg extends AsyncTask<Void, Void, Void> {

		private ProgressHUD mProgressHUD;
		ArrayList<NameValuePair> pair;
		String sender_id, sender_name, sender_img, chatid, content, sent_at,
				valid;
		int side;
		JSONArray jAry;
		JSONObject jo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressHUD = ProgressHUD.show(Chat1.this, "", true, true,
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
					Chat1.this, "token", "")));
			pair.add(new BasicNameValuePair("content", content1));
			pair.add(new BasicNameValuePair("recipient_id", Utils.another_user_id));
			return null;
		}

		@Override
		protected void onPostExecute(Void result1) {
			Utilities.postData(Utils.URL + Utils.SEND_CHAT, pair,
					new Handler(new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {

							Bundle data = msg.getData();
							if (data.getString("error").length() == 0) {

								final String JsonString = data
										.getString("data");

								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										mProgressHUD.dismiss();

										try {

											jo = new JSONObject(JsonString);

											JSONObject sender = jo
														.getJSONObject("sender");
												sender_id = sender
														.getString("id");
												sender_name = sender.getString("username");
												sender_img = sender.getString("avatar_url");
												
												chatid = jo.getString("id");
												content = jo.getString("content");
												sent_at = jo.getString("sent_at");
												
												// Same side rule as getMsg: a sent message lands in
												// side 1 unless the returned sender id equals
												// another_user_id.
												if(sender_id.equals(Utils.another_user_id))
												{
													side = 0;
												}
												else
												{
													side = 1;
												}
												
												list.add(new ChatItem(chatid, content, sent_at, sender_id, sender_name, sender_img, side));
												
												// Cleared only after the reply parses, so if parsing
												// fails the typed text stays in the field.
												edChat.setText("");
											
											// The adapter is only created when the first message arrives
											if (list.size() == 1) {

												// A size of 1 means this send produced the first
												// entry; otherwise adp already exists from getMsg or
												// an earlier send.
												adp = new ChatAdapter(Chat1.this,
														R.layout.raw_chat, list);
												lv.setAdapter(adp);
											} else {
												adp.notifyDataSetChanged();
											}
											lv.setSelection(lv.getCount() - 1);
											
										} catch (Exception e) {
											AirbrakeNotifier.notify(e);
										}
									}
								});

							} else {

								mProgressHUD.dismiss();
								Utilities.ShowErrorMessage("Error", Chat1.this
										.getString(R.string.network_disconnect),
										Chat1.this);
							}
							return false;
						}
					}));

			super.onPostExecute(result1);
		}

	}

	/**
	 * Renders list rows for the chat; getItemId returns 0 for every row, so rows have no stable
	 * ids.
	 */
	public class ChatAdapter extends BaseAdapter {

		LayoutInflater inflater;
		Context context;
		int resource;

		ArrayList<ChatItem> data;

		imgldr il;

		Typeface tf, light, regu;

		public ChatAdapter(Activity context, int resource,
				ArrayList<ChatItem> data) {

			this.context = context;
			this.resource = resource;
			this.data = data;

			il = new imgldr(this.context);

			tf = Typeface.createFromAsset(context.getResources().getAssets(),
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
		public Object getItem(int location) {
			return data.get(location);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			Viewholder holder = null;

			// A new row is inflated for every position; convertView is not reused
			inflater = (LayoutInflater) Chat1.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(resource, parent, false);

			holder = new Viewholder();

			holder.itemholder = data.get(position);

			holder.msg1 = (TextView) row.findViewById(R.id.msg1);
			holder.msg2 = (TextView) row.findViewById(R.id.msg2);
			holder.pic1 = (CustomImage) row.findViewById(R.id.dp1);
			holder.pic2 = (CustomImage) row.findViewById(R.id.dp2);

			holder.msg1.setTypeface(regu);
			holder.msg2.setTypeface(regu);
			
			// Side 1 fills msg2 and pic2 and hides msg1 and pic1; any other value, including 0,
			// fills msg1 and pic1. Each row is freshly inflated, so the hidden views need no
			// resetting.
			if(holder.itemholder.getI() == 1)
			{
				holder.msg2.setText(holder.itemholder.getContent());
				il.DisplayImage(
						holder.itemholder.getSender_img(),
						holder.pic2);
				holder.msg1.setVisibility(View.GONE);
				holder.pic1.setVisibility(View.GONE);
			}
			else
			{
				holder.msg1.setText(holder.itemholder.getContent());
				il.DisplayImage(
						holder.itemholder.getSender_img(),
						holder.pic1);
				holder.msg2.setVisibility(View.GONE);
				holder.pic2.setVisibility(View.GONE);
			}

			return row;
		}

		/**
		 * Groups one row's views while getView runs; it is not stored on the row.
		 */
		class Viewholder {

			ChatItem itemholder;

			RelativeLayout raw;
			
			TextView msg1, msg2;
			
			CustomImage pic1, pic2;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Runs after super.onBackPressed so the finishing activity leaves with the slide-in-left
		// and push-out-right animations.
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

}
