/*
 * Shows a campaign's suggested companies with vote buttons, and lets the user search for more
 * companies and add one as a suggestion. onCreate builds the screen, calls Suggested to fill the
 * shared row container, and hooks the search field to searchCampaigns, whose results replace the
 * same container. Tapping a search row opens LooksDialog. Its submit runs the add task, which
 * posts the company with a note and the include-parents choice, then calls Suggested again to
 * reload. Like and dislike taps update counts held by row position, animate, and then run addLike
 * or addDisLike, which copy the shared company_target_suggestion_id when created.
 */
package com.bridevel.android.tab2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.imageloader.imgldr;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCompany extends ParentActivity {

	ListView lv;
	ProgressBar pb;
	imgldr imageLoader;
	/**
	 * These point at the views of the row being built in Suggested, and each row build reassigns
	 * them. The click helpers attach their listeners through these fields at the moment they are
	 * called.
	 */
	ImageView Unlike, ivLike;
	TextView Like, DisLike;
	/**
	 * Reloaded on every tap, so each tap gets fresh animation objects carrying its own listeners;
	 * like taps use zoomin and zoomout, dislike taps the pair ending in 1.
	 */
	Animation zoomin, zoomin1, zoomout, zoomout1;
	SystemBarTintManager tintManager;

	EditText edSearch;
	Typeface Bold, Regualar, Light;
	TextView Title;
	RelativeLayout Back;
	Dialog dialod_source, dialog_add;
	LinearLayout linearlayout_autosuggest_missing_campaign;

	/**
	 * company_target_suggestion_id is the suggestion row last tapped for a vote, company_id is the
	 * search row last tapped, and note is the dialog text at submit; the tasks below read all
	 * three.
	 */
	String company_target_suggestion_id, note, company_id;
	int like, dislike;
	/**
	 * includeParentsFlag and include_parents are always changed together by the dialog switch, and
	 * the string is what the add task sends. Both start at 1 and keep their value between dialog
	 * openings.
	 */
	int includeParentsFlag = 1;
	String include_parents = "1";
	/**
	 * Each suggestion row's current like and dislike count, stored at the row's index, so a tap
	 * can add one without reading the label back.
	 */
	ArrayList<Integer> like_list = new ArrayList<Integer>();
	ArrayList<Integer> dislike_list = new ArrayList<Integer>();
	int btn = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.addcmp);
		AirbrakeNotifier.register(this, getResources().getString(R.string.airbrake));

		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);

		// check for KITKAT device
		if (Build.VERSION.SDK_INT >= 19) {
			// enable transluscent status bar
			setTranslucentStatus(true);

		} else {
			// Below API 19 the translucent status bar is not turned on, and this layout is hidden
			// instead.
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativeLayout34);
			rl.setVisibility(View.GONE);
		}
		imageLoader = new imgldr(this);
		Regualar = Typeface.createFromAsset(getResources().getAssets(), "Biko_Regular.otf");
		Bold = Typeface.createFromAsset(getResources().getAssets(), "Biko_Bold.otf");
		Light = Typeface.createFromAsset(getResources().getAssets(), "Biko_Light.otf");
		Back = (RelativeLayout) findViewById(R.id.back);
		Back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		Title = (TextView) findViewById(R.id.action_title);
		Title.setTypeface(Bold);

		linearlayout_autosuggest_missing_campaign = (LinearLayout) findViewById(R.id.linearlayout_autosuggest_missing_campaign);
		pb = (ProgressBar) findViewById(R.id.pb);

		edSearch = (EditText) findViewById(R.id.alter_ed_search);
		edSearch.setTypeface(Regualar);

		edSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.d("Alter", "Text changed to: " + edSearch.getText());
				// Every edit sends the whole text. Fast typing can start several requests, and the
				// response handled last decides what the list shows.
				searchCampaigns(edSearch.getText().toString(), "Alter");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Suggestions load once here, and afterwards only again after a successful add.
		Suggested();

	}

	/**
	 * Posts the session token and current campaign id, then on success rebuilds the container from
	 * the returned JSON array. Each element is read for like_count, dislike_count, id and
	 * target.name. A JSONException stops the build at that element, keeps the rows already added,
	 * and is reported to Airbrake.
	 */
	private void Suggested() {
		pb.setVisibility(View.VISIBLE);
		String url = Utils.URL + Utils.CMP_SUGG;
		List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair("token", Utils.getSharedData(AddCompany.this, "token", "")));
		params.add(new BasicNameValuePair("campaign_id", Utils.camp_id));
		Utilities.postData(url, params, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				final Bundle bundle = msg.getData();

				// An empty error string means success; the row building is then posted with
				// runOnUiThread. On failure the spinner hides, a network error shows, and the list
				// keeps what it held.
				if (bundle.getString("error").length() == 0) {

					final String campaignJsonString = bundle.getString("data");

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							pb.setVisibility(View.GONE);

							linearlayout_autosuggest_missing_campaign.removeAllViews();
							// counts are indexed by row position, so they start over with the rows
							like_list.clear();
							dislike_list.clear();

							try {
								JSONArray jsonCampaigns = new JSONArray(campaignJsonString);
								Log.e("Response", campaignJsonString.toString());
								// Example: an element with like_count "3" and dislike_count "1"
								// shows 3 and 1, and stores 3 and 1 at index i in the two lists.
								for (int i = 0; i < jsonCampaigns.length(); i++) {
									LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(
											R.layout.raw_search_cmp, null);

									RelativeLayout rlCount = (RelativeLayout) ll.findViewById(R.id.rlCount);
									rlCount.setVisibility(View.VISIBLE);

									// The shared fields must point at this row's views before the
									// click helpers run, because those helpers attach listeners
									// through the fields, not through their parameters.
									Unlike = (ImageView) ll.findViewById(R.id.ivDisLike);
									ivLike = (ImageView) ll.findViewById(R.id.ivLike);
									Like = (TextView) ll.findViewById(R.id.like_count);
									Like.setTypeface(Regualar);
									DisLike = (TextView) ll.findViewById(R.id.unlike_count);
									DisLike.setTypeface(Regualar);
									Like.setText(jsonCampaigns.getJSONObject(i).getString("like_count"));
									DisLike.setText(jsonCampaigns.getJSONObject(i).getString("dislike_count"));
									like_list.add(Integer.parseInt(jsonCampaigns.getJSONObject(i).getString(
											"like_count")));
									dislike_list.add(Integer.parseInt(jsonCampaigns.getJSONObject(i).getString(
											"dislike_count")));

									TextView tv = (TextView) ll.findViewById(R.id.raw_search_cmp_tv);
									tv.setTypeface(Regualar);
									tv.setText(jsonCampaigns.getJSONObject(i).getJSONObject("target")
											.getString("name"));

									final ImageView iv = (ImageView) ll.findViewById(R.id.raw_search_cmp_iv);

									final String id = jsonCampaigns.getJSONObject(i).getString("id");

									// UnlikeClick gets this row's like image as its last argument
									// and LikeClick gets the dislike image, so each button can
									// re-enable and reset the other once its vote animation ends.
									UnlikeClick(i, id, Unlike, DisLike, ivLike);
									LikeClick(i, id, ivLike, Like, Unlike);
									linearlayout_autosuggest_missing_campaign.addView(ll);

								}

							} catch (JSONException je) {
								AirbrakeNotifier.notify(je);
							}

						}
					});
				} else {
					pb.setVisibility(View.GONE);
					Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), AddCompany.this);
				}
				return false;
			}

			// Adds one to the stored like count for position and shows it in tv. After a zoom-in,
			// an image swap and a zoom-out, it disables iv, enables iv1 with its inactive image
			// and starts addLike. Example: a stored 4 becomes 5 in both label and list at tap
			// time, before any request. A like leaves the dislike count unchanged.
			private void LikeClick(final int position, final String id, final ImageView iv, final TextView tv,
					final ImageView iv1) {
				// The field ivLike was just pointed at this row's like image by the caller, so it
				// is the same view as iv.
				ivLike.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						zoomin = AnimationUtils.loadAnimation(AddCompany.this, R.anim.zoom_in);
						zoomout = AnimationUtils.loadAnimation(AddCompany.this, R.anim.zoom_out);
						like = 0;
						like = like_list.get(position);
						Log.e("Up", "" + like);
						like = like + 1;
						tv.setText("" + like);
						like_list.set(position, like);

						// Each vote task copies this field when it is created, so it sends the id
						// of its own row.
						company_target_suggestion_id = id;

						iv.startAnimation(zoomin);
						zoomin.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation arg0) {
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {
							}

							@Override
							public void onAnimationEnd(Animation arg0) {

								// The image swap and the zoom-out start only when the zoom-in
								// ends, so the two animations run one after the other.
								iv.setImageResource(R.drawable.like_active);
								iv.startAnimation(zoomout);

							}
						});
						zoomout.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation arg0) {
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {
							}

							@Override
							public void onAnimationEnd(Animation arg0) {
								// Disabling iv blocks another like on this row until a dislike
								// re-enables it. The dislike button is also set back to its
								// inactive image.
								iv1.setEnabled(true);
								iv.setEnabled(false);
								iv1.setImageResource(R.drawable.unlinke);

								// Set again because a tap on another row during the animations may
								// have changed the shared field; the new task copies it when
								// constructed.
								company_target_suggestion_id = id;
								new addLike().execute();

							}
						});

					}
				});

			}

			// Mirror of LikeClick: raises the stored dislike count for position and, after both
			// animations, disables iv, enables the like button with its inactive image and starts
			// addDisLike.
			private void UnlikeClick(final int position, final String id, final ImageView iv, final TextView tv,
					final ImageView iv1) {
				Unlike.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						zoomin1 = AnimationUtils.loadAnimation(AddCompany.this, R.anim.zoom_in);
						zoomout1 = AnimationUtils.loadAnimation(AddCompany.this, R.anim.zoom_out);
						dislike = 0;
						// Example: a stored 2 becomes 3 in both label and list at tap time.
						dislike = dislike_list.get(position);
						dislike = dislike + 1;
						tv.setText("" + dislike);
						dislike_list.set(position, dislike);

						company_target_suggestion_id = id;

						iv.startAnimation(zoomin1);
						zoomin1.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation arg0) {
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {
							}

							@Override
							public void onAnimationEnd(Animation arg0) {

								iv.setImageResource(R.drawable.unlinke_active);
								iv.startAnimation(zoomout1);

							}
						});
						zoomout1.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation arg0) {
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {
							}

							@Override
							public void onAnimationEnd(Animation arg0) {
								iv1.setEnabled(true);
								iv.setEnabled(false);
								iv1.setImageResource(R.drawable.like);
								// Reassigned for the same reason as in LikeClick, just before the
								// task copies it.
								company_target_suggestion_id = id;
								new addDisLike().execute();

							}
						});

					}
				});

			}
		}));
	}

	/**
	 * Sets or clears only the translucent-status bit, leaving the other window flags as they were,
	 * and then applies the changed attributes to the window.
	 */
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
	 * Builds and shows a new dialog on each call, asking for a note and an include-parents choice.
	 * Close only dismisses. Submit with a non-empty note starts add, and add dismisses the dialog
	 * held in dialog_add once the server answers without error.
	 */
	public void LooksDialog() {
		dialog_add = new Dialog(this, R.style.ThemeDialogCustom);
		dialog_add.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog_add.getWindow().setWindowAnimations(R.style.DialogAnimation);

		RelativeLayout layout_messages = (RelativeLayout) ViewGroup.inflate(AddCompany.this, R.layout.add_cmp_dialog,
				null);

		TextView tv1 = (TextView) layout_messages.findViewById(R.id.add_cmp_dia_tv1);
		tv1.setTypeface(Regualar);

		final TextView tv2 = (TextView) layout_messages.findViewById(R.id.add_cmp_dia_tv2);
		tv2.setTypeface(Regualar);

		final EditText ed = (EditText) layout_messages.findViewById(R.id.add_cmp_dia_ed);
		ed.setTypeface(Regualar);

		TextView tvsubmit = (TextView) layout_messages.findViewById(R.id.tvsubmit);
		tvsubmit.setTypeface(Bold);

		ImageView Close = (ImageView) layout_messages.findViewById(R.id.report_ivClose);
		final ImageView sw_noti = (ImageView) layout_messages.findViewById(R.id.add_cmp_dia_sw);

		Close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog_add.dismiss();

			}
		});

		sw_noti.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Flips the choice and updates the switch image and yes/no label to match: 0
				// becomes 1, and any other value becomes 0.
				if (includeParentsFlag == 0) {
					includeParentsFlag = 1;
					include_parents = "1";
					sw_noti.setImageResource(R.drawable.on);
					tv2.setText(getResources().getString(R.string.yes));
				} else {
					sw_noti.setImageResource(R.drawable.off);
					tv2.setText(getResources().getString(R.string.no));
					include_parents = "0";
					includeParentsFlag = 0;
				}

			}
		});

		RelativeLayout btn_submit = (RelativeLayout) layout_messages.findViewById(R.id.add_cmp_dia_btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				note = ed.getText().toString();

				// An empty note sends nothing and shows no message. A note of only spaces is not
				// empty and is sent.
				if (!note.equals("")) {
					new add().execute();
				}

			}
		});

		dialog_add.setContentView(layout_messages);

		// The first two values from GetScreenDimensions become the dialog's width and height. The
		// window is anchored to the top, and all of this is set before show.
		int[] dimen = Utilities.GetScreenDimensions(this);
		dialog_add.getWindow().getAttributes().width = dimen[0];
		dialog_add.getWindow().getAttributes().height = dimen[1];
		dialog_add.getWindow().getAttributes().gravity = Gravity.TOP;

		dialog_add.show();

	}

	/*
	 * Search the campaigns on entering text in EditText
	 * 
	 * @param q : Entered query
	 * 
	 * @param type : From where the data is called
	 */
	private void searchCampaigns(String q, final String type) {
		// Only three or more characters start a request. "ab" does nothing and leaves the current
		// rows, while "abc" posts the campaign id and the term.
		if (q.length() > 2) {
			pb.setVisibility(View.VISIBLE);
			String url = Utils.URL + Utils.Co1;
			List<NameValuePair> params = new ArrayList<NameValuePair>(1);
			params.add(new BasicNameValuePair("campaign_id", Utils.camp_id));
			params.add(new BasicNameValuePair("term", q));
			Utilities.postData(url, params, new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					final Bundle bundle = msg.getData();
					if (bundle.getString("error").length() == 0) {
						final String campaignJsonString = bundle.getString("data");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								pb.setVisibility(View.GONE);
								// Results replace everything in the container, suggestion rows
								// included, so the vote buttons stay hidden until Suggested runs
								// again.
								linearlayout_autosuggest_missing_campaign.removeAllViews();
								try {
									JSONArray jsonCampaigns = new JSONArray(campaignJsonString);
									Log.e("Response", campaignJsonString.toString());
									for (int i = 0; i < jsonCampaigns.length(); i++) {

										LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(
												R.layout.raw_search_cmp, null);

										TextView tv = (TextView) ll.findViewById(R.id.raw_search_cmp_tv);
										tv.setTypeface(Regualar);
										// Search elements carry name, url and id at the top level,
										// unlike suggestion elements, whose name sits under
										// target.
										tv.setText(jsonCampaigns.getJSONObject(i).getString("name"));

										final ImageView iv = (ImageView) ll.findViewById(R.id.raw_search_cmp_iv);

										iv.setVisibility(View.VISIBLE);

										imageLoader.DisplayImage(jsonCampaigns.getJSONObject(i).getString("url"), iv);
										final String ID = jsonCampaigns.getJSONObject(i).getString("id");
										// company_id is set just after the dialog opens. It is
										// read only later, when submit starts add and its
										// doInBackground builds the parameters.
										ll.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												LooksDialog();
												company_id = ID;

											}
										});
										linearlayout_autosuggest_missing_campaign.addView(ll);

									}

								} catch (JSONException je) {
									AirbrakeNotifier.notify(je);
								}
							}
						});
					} else {
						pb.setVisibility(View.GONE);
						Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), AddCompany.this);
					}
					return false;
				}
			}));
		}
	}

	@Override
	public void onBackPressed() {
		// Runs the default back handling, then swaps in the slide animation pair for the exit.
		super.onBackPressed();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	/**
	 * Submits the chosen company. onPreExecute shows a progress HUD, doInBackground only gathers
	 * the parameters, and onPostExecute posts them and handles the reply on a handler.
	 */
	class add extends AsyncTask<Void, Void, Void> {
		String sucess;
		JSONObject jo;
		ArrayList<NameValuePair> pair;
		private ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(AddCompany.this, "", true, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// The activity fields are read here, after submit. Any change to company_id,
			// include_parents or note before this point changes what is sent.
			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("token", Utils.getSharedData(AddCompany.this, "token", "")));
			pair.add(new BasicNameValuePair("campaign_id", Utils.camp_id));
			pair.add(new BasicNameValuePair("company_id", company_id));
			pair.add(new BasicNameValuePair("include_parents", include_parents));
			pair.add(new BasicNameValuePair("note", note));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			Utilities.postData(Utils.URL + Utils.ADD, pair, new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					final Bundle bundle = msg.getData();
					// The response body is not parsed. The HUD and dialog close, and Suggested
					// reloads the list, which also brings back the suggestion rows that search
					// results replaced.
					if (bundle.getString("error").length() == 0) {
						final String JsonString = bundle.getString("data");

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mProgressHUD.dismiss();
								dialog_add.dismiss();
								Suggested();

							}
						});
					} else {
						// On failure the dialog stays open with its note, so the user can submit
						// again.
						mProgressHUD.dismiss();
						Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), AddCompany.this);
					}
					return false;
				}
			}));

		}

	}

	/**
	 * Sends a +1 vote for company_target_suggestion_id, copied when the task is created. The
	 * parameters are built in doInBackground, and the request is posted from onPostExecute.
	 */
	class addLike extends AsyncTask<Void, Void, Void> {
		final String suggestion_id = company_target_suggestion_id;
		String sucess;
		JSONObject jo;
		ArrayList<NameValuePair> pair;
		private ProgressHUD mProgressHUD;

		/**
		 * Only builds the parameters; value 1 marks a like, where addDisLike sends -1.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("token", Utils.getSharedData(AddCompany.this, "token", "")));
			pair.add(new BasicNameValuePair("campaign_target_suggestion_id", suggestion_id));
			pair.add(new BasicNameValuePair("value", "1"));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			Utilities.postData(Utils.URL + Utils.VOTE, pair, new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					final Bundle bundle = msg.getData();
					if (bundle.getString("error").length() == 0) {
						final String JsonString = bundle.getString("data");

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// If parsing fails, jo keeps its earlier value, which is null for
								// a new task, so the next block's failure is reported too and
								// nothing is shown.
								try {
									jo = new JSONObject(JsonString);
									Log.e("Response", JsonString);
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}

								try {
									sucess = jo.getString("success");

									// A success of "true" needs no UI change, because the count
									// was already raised at tap time. Any other value shows the
									// server's message when one is present, and the local count is
									// not undone.
									if (sucess.equals("true")) {

									} else {
										if (jo.has("message")) {
											Toast.makeText(AddCompany.this, jo.getString("message"), Toast.LENGTH_LONG).show();
										}
									}

								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}

							}
						});
					} else {
						// A network error is shown, but the count and button states set at tap
						// time stay as they are.
						Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), AddCompany.this);
					}
					return false;
				}
			}));

		}

	}

	/**
	 * Same flow as addLike, but sends value -1 for the suggestion id copied from
	 * company_target_suggestion_id when the task is constructed.
	 */
	class addDisLike extends AsyncTask<Void, Void, Void> {
		final String suggestion_id = company_target_suggestion_id;
		String sucess;
		JSONObject jo;
		ArrayList<NameValuePair> pair;
		private ProgressHUD mProgressHUD;

		@Override
		protected Void doInBackground(Void... arg0) {
			pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("token", Utils.getSharedData(AddCompany.this, "token", "")));
			pair.add(new BasicNameValuePair("campaign_target_suggestion_id", suggestion_id));
			pair.add(new BasicNameValuePair("value", "-1"));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Utilities.postData(Utils.URL + Utils.VOTE, pair, new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					final Bundle bundle = msg.getData();
					if (bundle.getString("error").length() == 0) {
						final String JsonString = bundle.getString("data");

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								// As in addLike, a failed parse leaves jo unchanged, so the next
								// block also fails and is reported.
								try {
									jo = new JSONObject(JsonString);
									Log.e("Response", JsonString);
								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}

								try {
									sucess = jo.getString("success");

									// Success needs no UI change; otherwise the server's message,
									// if present, is shown, and the local dislike count stays
									// raised.
									if (sucess.equals("true")) {

									} else {
										if (jo.has("message")) {
											Toast.makeText(AddCompany.this, jo.getString("message"), Toast.LENGTH_LONG).show();
										}
									}

								} catch (Exception e) {
									AirbrakeNotifier.notify(e);
								}

							}
						});
					} else {
						Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), AddCompany.this);
					}
					return false;
				}
			}));

		}
	}
}
