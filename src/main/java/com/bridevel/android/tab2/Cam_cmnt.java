/*
 * Shows a paged feed of actions for the campaign in Utils.camp_id, covering contact notifications
 * and purchase decisions, with like/unlike and links to users, companies and products. onCreate
 * empties the shared static list and starts getAction, which posts the token, campaign id and page
 * number and turns the returned JSON array into ActionItem rows appended to that list. The first
 * response builds ActionAdapter; later responses only refresh it, and reaching the last row asks
 * for the next page while isLoading blocks overlapping requests. Row taps write the chosen ids
 * into static Utils fields before starting another activity, which is how the target screen learns
 * what to show.
 */
package com.bridevel.android.tab2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevel.android.Login1;
import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.bean.ActionItem;
import com.bridevel.android.constant.AirbrakeNotifier;
import com.bridevel.android.constant.CustomImage;
import com.bridevel.android.constant.ProgressHUD;
import com.bridevel.android.constant.Utilities;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.imageloader.imgldr;
import com.bridevel.android.tab1.CommentActivity;
import com.bridevel.android.tab3.AvoidCompany;
import com.bridevel.android.tab3.AvoidProducts;
import com.bridevel.android.tab4.UserProfile;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also listens for list scrolling, so it can fetch the next page when the user reaches the bottom.
 */
public class Cam_cmnt extends ParentActivity implements AbsListView.OnScrollListener {
	TextView tvTitle, tvMember;
	RelativeLayout Back;
	ListView lv;
	/**
	 * Page number sent to the server. It starts at 1 for each activity instance and goes up by one
	 * for each scroll-triggered fetch.
	 */
	int page = 1;
	/**
	 * False until a scroll-triggered fetch starts. After that fetch it becomes false again only
	 * when the page returned more than 19 items, so a short page stops any further paging.
	 */
	boolean isLoading = false;
	/**
	 * Static, so it outlives this instance and is shared with any code that reads it; onCreate
	 * clears it before the first fetch.
	 */
	public static ArrayList<ActionItem> list = new ArrayList<ActionItem>();
	ActionAdapter adp;
	JSONArray jAry;
	ActionAdapter.Viewholder holder = null;
	String ProductID;
	Typeface Regular, Bold;
	SystemBarTintManager tintManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cam_cmnt);
		AirbrakeNotifier.register(Cam_cmnt.this, getResources()
				.getString(R.string.airbrake));
		tintManager = new SystemBarTintManager(Cam_cmnt.this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		
	      // On SDK 19 and above the status bar becomes translucent. Below that, the layout's
	      // relativeLayout41 is hidden instead.
	      if (Build.VERSION.SDK_INT >= 19) {
	    	
	    	  setTranslucentStatus(true);
	    	 

			}
	       else
	       {
	    	   RelativeLayout r41 =(RelativeLayout) findViewById(R.id.relativeLayout41);
	    	   r41.setVisibility(View.GONE);
	       }
		intComp();

		// Cleared before the first request so that rows left in the static list by an earlier
		// instance do not show up again.
		list.clear();
		new getAction().execute();
	}
	


	  /**
	   * Sets or clears only the FLAG_TRANSLUCENT_STATUS bit in the window flags, leaving the other
	   * flags as they were, then applies the changed attributes back to the window.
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
	 * Loads the fonts, fills the header from the static Utils campaign fields and wires the back
	 * button and scroll listener. It must run before any fetch result arrives, because the
	 * response handler uses lv.
	 */
	private void intComp() {
		Regular = Typeface.createFromAsset(getResources().getAssets(),
				"Biko_Regular.otf");
		Bold = Typeface.createFromAsset(getResources().getAssets(),
				"Biko_Bold.otf");

		tvTitle = (TextView) findViewById(R.id.action_title);
		tvTitle.setText(Utils.camp_title);
		tvTitle.setTypeface(Regular);
		tvMember = (TextView) findViewById(R.id.tv_member);
		// For example, a camp_notify_no of 7 shows "7 contacted this week".
		tvMember.setText(Utils.camp_notify_no + " contacted this week");
		tvMember.setTypeface(Regular);

		Back = (RelativeLayout) findViewById(R.id.back);
		Back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		lv = (ListView) findViewById(R.id.listView);
		lv.setOnScrollListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// adp is only created when the first page arrives, so before that this call throws and
			// the exception is ignored.
			adp.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	/**
	 * Last positions reported by onScroll. currentFirstVisibleItem is reused to restore the scroll
	 * position when the adapter is set.
	 */
	int currentFirstVisibleItem;
	int currentVisibleItemCount;
	private int currentScrollState;
	int currentTotalItemCount;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.currentFirstVisibleItem = firstVisibleItem;
		this.currentVisibleItemCount = visibleItemCount;
		this.currentTotalItemCount = totalItemCount;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.currentScrollState = scrollState;
		// Runs on every scroll state change, not only when scrolling stops, so the bottom check
		// happens on touch, fling and idle alike.
		this.isScrollCompleted();

	}

	private void isScrollCompleted() {
		// Fires when the last visible row is the adapter's last item. For example, with 20 rows
		// and row 19 visible, 19 >= 19 is true, so page 2 is requested unless a load is already
		// running.
		if (lv.getLastVisiblePosition() >= adp.getCount() - 1 && !isLoading) {
			isLoading = true;
			page = page + 1;
			new getAction().execute();
		}
	}

	/**
	 * Fetches one page of campaign actions. doInBackground only builds the request parameters; the
	 * request itself and all parsing happen from onPostExecute, and the result is handled on the
	 * UI thread.
	 */
	class getAction extends AsyncTask<Void, Void, Void> {

		/**
		 * These fields are reused for every array element, so each row's values must all be set
		 * inside its branch before list.add reads them.
		 */
		String valid, User, UserId, Task, Info, Img, Company,
				Logo, Logo1 = "no", Logo2 = "no", Id, Created, cmpid;
		String campTile = null;
		JSONObject jo;
		ArrayList<NameValuePair> pair;
		private ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Progress dialog shown for the fetch. Its cancel listener does nothing, and both the
			// success and error paths of the handler dismiss it.
			mProgressHUD = ProgressHUD.show(Cam_cmnt.this, "", true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});

		}

		@Override
		protected Void doInBackground(Void... params) {
			pair = new ArrayList<NameValuePair>();
			String token = Utils.getSharedData(Cam_cmnt.this, "token", "");
			// The token is sent only when one is stored; without it the request carries just the
			// campaign id and page.
			if (token.length() > 0) {
				pair.add(new BasicNameValuePair("token", token));
			}
			pair.add(new BasicNameValuePair("campaign_id", Utils.camp_id));
			pair.add(new BasicNameValuePair("page", "" + page));
			Log.e("campaign_id", Utils.camp_id);

			Log.e("campaign_id", Utils.camp_id);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The reply comes back as a Message whose bundle has an "error" string, empty on
			// success, and a "data" string holding the JSON array.
			Utilities.postData(Utils.URL + Utils.CAMP_NOTIFY,
					pair, new Handler(new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							Bundle b = msg.getData();
							if (b.getString("error").length() == 0) {
								final String JsonString = b.getString("data");
								runOnUiThread(new Runnable() {
									public void run() {
										mProgressHUD.dismiss();
										try {
											// If parsing fails, the error is reported and jAry
											// keeps whatever value it had before.
											jAry = new JSONArray(JsonString);
										} catch (Exception ex) {
											AirbrakeNotifier.notify(ex);
										}
										try {
											// An exception on any element ends the loop. Rows
											// already added from this page stay in the list, and
											// the rest of the page is dropped.
											for (int i = 0; i < jAry.length(); i++) {
												JSONObject jo = jAry
														.getJSONObject(i);
												String ActionType = jo
														.getString("action_type");
												// Each of the two known action types fills the
												// shared fields differently. Any other type reaches
												// the continue below and adds no row.
												if (ActionType
														.equals("CompanyNotification")) {

													JSONObject cmp = jo
															.getJSONObject("company");
													Company = cmp
															.getString("name");
													cmpid = cmp.getString("id");
													
													 Created = jo.getString("created_at");

													JSONObject user = jo
															.getJSONObject("user");
													User = user
															.getString("username");
													UserId = user
															.getString("id");
													Img = user
															.getString("avatar_url");
													Info = jo
															.getString("message");
													// contact_methods may come back as the literal text
													// "null". Up to three methods fill the three logo
													// slots in order, for example ["facebook","email"]
													// gives Logo=facebook, Logo1=email, Logo2=no.
													if (!jo.getString(
															"contact_methods")
															.equals("null")) {
														JSONArray ja = jo
																.getJSONArray("contact_methods");
														if (ja.length() == 3) {
															Logo = ja.get(0)
																	.toString();
															Logo1 = ja.get(1)
																	.toString();
															Logo2 = ja.get(2)
																	.toString();
														} else if (ja.length() == 2) {
															Logo = ja.get(0)
																	.toString();
															Logo1 = ja.get(1)
																	.toString();
															Logo2 = "no";
														} else if (ja.length() == 1) {
															Logo = ja.get(0)
																	.toString();
															Logo1 = "no";
															Logo2 = "no";
														} else {
															// An empty array, or one with more than three
															// entries, shows no logos at all.
															Logo = "no";
															Logo1 = "no";
															Logo2 = "no";
														}
													} else {
														Logo = "no";
														Logo1 = "no";
														Logo2 = "no";
													}
													// Task "contacted" is what cmpClick later checks to
													// open the company screen rather than a product
													// lookup.
													Id = jo.getString("action_id");
													Task = "contacted";
													Created = jo
															.getString("created_at");
												} else if (ActionType
														.equals("PurchaseDecision")) {
													// For purchase rows, Company and cmpid hold the
													// product's name and id. cmpClick passes that id to
													// Lookup as ProductID.
													JSONObject user = jo
															.getJSONObject("user");
													JSONObject P = jo
															.getJSONObject("product");
													User = user
															.getString("username");
													UserId = user
															.getString("id");
													Img = user
															.getString("avatar_url");
													String Price = jo
															.getString("price");
													Company = P
															.getString("name");
													cmpid = P.getString("id");
													String Decision = jo
															.getString("decision");
													Log.e("CAMP",
															jo.getString("campaign"));
													// A missing campaign arrives as the text "null" and
													// becomes an empty title, so Info then ends in
													// "Supports " with nothing after it.
													if (!jo.getString(
															"campaign").equals(
															"null")) {
														JSONObject campaign = jo
																.getJSONObject("campaign");
														campTile = campaign
																.getString("title");

													} else {
														campTile = "";
													}
													Created = jo
															.getString("created_at");

													Id = jo.getString("action_id");

													// A decision of "1" counts as bought and any other
													// value as avoided. For example, price "12" bought
													// under campaign "X" gives "Decision contributes
													// $12\nSupports X", while price "null" gives just
													// "Supports X".
													if (Decision.equals("1")) {
														
															Task = "bought";
														if(Price.equals("null"))
														Info = "Supports "
																+ campTile;
														else
															Info = "Decision contributes $"
																	+ Price
																	+ "\nSupports "
																	+ campTile;
													} else {
														Task = "avoided";
														if(Price.equals("null"))
														Info = "Supports "
																+ campTile;
														else
														Info = "Decision diverts $"
																+ Price
																+ "\nSupports "
																+ campTile;
													}

													// Purchase rows never show contact-method icons.
													Logo = "no";
													Logo1 = "no";
													Logo2 = "no";

												} else {
													// Other action types have no row.
													continue;
												}

												
												list.add(new ActionItem(Id,
														User, Task, UserId,Created,
														Company, Info, Img,
														Logo, Logo1, Logo2,
														cmpid,1,0));
												
											}
										} catch (Exception ex) {
											AirbrakeNotifier.notify(ex);
										}
										// isLoading is true only for a scroll-triggered fetch, so
										// the first response takes the else branch and creates the
										// adapter, while later pages just refresh the existing
										// one.
										if (isLoading == true) {
											runOnUiThread(new Runnable() {
												public void run() {
													// More than 19 items, for example a full page of 20,
													// means more pages may follow. Fewer keeps isLoading
													// true, which stops isScrollCompleted from fetching
													// again.
													if (jAry.length() > 19) {
														isLoading = false;
													} else {
														isLoading = true;
													}
													adp.notifyDataSetChanged();
												}
											});

										} else {
											// The adapter wraps the static list itself, so later
											// list.add calls show up after notifyDataSetChanged
											// without rebuilding the adapter.
											adp = new ActionAdapter(
													Cam_cmnt.this,
													R.layout.raw_actions, list);
											lv.setAdapter(adp);
											lv.setSelectionFromTop(
													currentFirstVisibleItem, 0);

										}
									}
								});
							} else {
								// On a failed request, no rows are added and isLoading is left as
								// it was.
								mProgressHUD.dismiss();
								Utilities.ShowErrorMessage(
										"Error",
										getString(R.string.network_disconnect),
										Cam_cmnt.this);
							}
							return false;
						}
					}));
			super.onPostExecute(result);
		}
	}

	/**
	 * Builds one row view per ActionItem and attaches tap handlers for the user, avatar, company,
	 * like label and whole row. Each handler captures its own Viewholder.
	 */
	public class ActionAdapter extends BaseAdapter {

		LayoutInflater inflater;
		Context context;
		int resource;
		ArrayList<ActionItem> data;
		imgldr il;
		Typeface gotham, light, regu;

		/**
		 * Loads the three fonts and creates the image loader once, so each getView call reuses
		 * them.
		 */
		public ActionAdapter(Activity activity, int listCb,
				ArrayList<ActionItem> list) {
			context = activity;
			resource = listCb;
			data = list;
			il = new imgldr(context);
			gotham = Typeface
					.createFromAsset(context.getResources().getAssets(),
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
			// Every row reports id 0; nothing here looks rows up by id.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v;
			// rows are always inflated fresh, convertView is not reused
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(resource, parent, false);
			Viewholder holder = new Viewholder();

			// The holder keeps the item so that click handlers created for this view act on the
			// right row.
			holder.itemholder = data.get(position);

			holder.User = (TextView) v.findViewById(R.id.raw_action_tvUser1);
			holder.Task = (TextView) v.findViewById(R.id.raw_action_tvActiondone1);
			holder.Company = (TextView) v.findViewById(R.id.raw_action_tvCmp1);
			holder.Info = (TextView) v.findViewById(R.id.raw_action_tvInfo1);
			holder.Time = (TextView) v.findViewById(R.id.raw_action_tvTime1);
			holder.Comment = (TextView) v.findViewById(R.id.raw_action_tvComment1);
			holder.Like = (TextView) v.findViewById(R.id.raw_action_tvLike1);
			holder.Img = (CustomImage) v.findViewById(R.id.raw_action_avtar1);
			holder.Logo11 = (ImageView) v.findViewById(R.id.raw_action_logo11);
			holder.Logo12 = (ImageView) v.findViewById(R.id.raw_action_logo12);
			holder.Logo13 = (ImageView) v.findViewById(R.id.raw_action_logo13);
			holder.raw = (RelativeLayout) v.findViewById(R.id.raw_act);
			holder.User.setTypeface(gotham);
			holder.Task.setTypeface(light);
			holder.Company.setTypeface(gotham);
			holder.Info.setTypeface(light);
			holder.Time.setTypeface(light);
			holder.Like.setTypeface(regu);
			holder.Comment.setTypeface(regu);
			
			
			
			// The label shows the like text when the like flag is 1 and the unlike text when the
			// unlike flag is 1. If both are 1, the unlike text wins because it is set second; if
			// neither is, the layout's own text stays.
			if(holder.itemholder.getLike()==1){
				holder.Like.setText(getResources().getString(R.string.like));
			}
			if(holder.itemholder.getUnlike()==1){
				holder.Like.setText(getResources().getString(R.string.unlike));
			}

			holder.User.setText(holder.itemholder.getUser());
			holder.Task.setText(holder.itemholder.getTask());
			holder.Company.setText(holder.itemholder.getCompany());
			holder.Info.setText(holder.itemholder.getInfo());
			// The avatar URL is handed to imgldr, which fills the CustomImage.
			il.DisplayImage(holder.itemholder.getImg(), holder.Img);

			// Each of the three logo slots maps "no" to an invisible icon and facebook, twitter or
			// email to their drawables. Any other value leaves the layout's default image visible.
			if (holder.itemholder.getLogo().equals("no")) {
				holder.Logo11.setVisibility(View.INVISIBLE);

			} else if (holder.itemholder.getLogo().equals("facebook")) {
				holder.Logo11.setImageResource(R.drawable.fb_icon);

			} else if (holder.itemholder.getLogo().equals("twitter")) {
				holder.Logo11.setImageResource(R.drawable.twitter_icon);

			} else if (holder.itemholder.getLogo().equals("email")) {
				holder.Logo11.setImageResource(R.drawable.email);

			}

			if (holder.itemholder.getLogo1().equals("no")) {
				holder.Logo12.setVisibility(View.INVISIBLE);

			} else if (holder.itemholder.getLogo1().equals("facebook")) {
				holder.Logo12.setImageResource(R.drawable.fb_icon);

			} else if (holder.itemholder.getLogo1().equals("twitter")) {
				holder.Logo12.setImageResource(R.drawable.twitter_icon);

			} else if (holder.itemholder.getLogo1().equals("email")) {
				holder.Logo12.setImageResource(R.drawable.email);

			}
			
			if (holder.itemholder.getLogo2().equals("no")) {
				holder.Logo13.setVisibility(View.INVISIBLE);

			} else if (holder.itemholder.getLogo2().equals("facebook")) {
				holder.Logo13.setImageResource(R.drawable.fb_icon);

			} else if (holder.itemholder.getLogo2().equals("twitter")) {
				holder.Logo13.setImageResource(R.drawable.twitter_icon);

			} else if (holder.itemholder.getLogo2().equals("email")) {
				holder.Logo13.setImageResource(R.drawable.email);

			}
			
			
			
			
			// Listeners are attached anew each time a row is built, so they always point at the
			// current holder and position.
			likeClick(holder);
			
			
			rawClick(holder,position);
			imgClick(holder);
			userClick(holder);
			cmpClick(holder);

			return v;
		}

		/**
		 * Rows whose task is "contacted" put the company id in Utils.company_id and open
		 * AvoidCompany. Other rows store the id in ProductID and run Lookup, which decides whether
		 * to open the product screen.
		 */
		private void cmpClick(final Viewholder holder) {
			holder.Company.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if(holder.itemholder.getTask()=="contacted"){
						Utils.company_id=holder.itemholder.getCmpid();
						Intent i=new Intent(Cam_cmnt.this,AvoidCompany.class);
						startActivity(i);
						overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
						
					}
					else{
						ProductID=holder.itemholder.getCmpid();
						new Lookup().execute();
					}
				}
			});
			
		}

		private void userClick(final Viewholder holder) {
			holder.User.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Profile screens read the user to show from the static Utils.user_id, so it
					// must be set before startActivity.
					Utils.user_id = holder.itemholder.getUserId();
					Intent i = new Intent(Cam_cmnt.this, UserProfile.class);

					startActivity(i);
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
				}
			});
		}

		

		/**
		 * Liking needs a saved token; without one, the tap opens the login screen instead.
		 */
		private void likeClick(final Viewholder holder) {
			holder.Like.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					String token = Utils.getSharedData(Cam_cmnt.this, "token",
							"");
					if (token.length() > 0) {
						// Utils.ACTIONID must be set before the task starts, because addLike and
						// addUnLike read this static field when they build their request.
						Utils.ACTIONID = holder.itemholder.getId();
						// Picks the request from the label text: an exact "Like" sends a like, and
						// any other text sends an unlike.
						if(holder.Like.getText().toString().equals("Like"))
						new addLike().execute(holder);
						else
							new addUnLike().execute(holder);
					} else {
						Intent i = new Intent(Cam_cmnt.this, Login1.class);

						startActivity(i);
						overridePendingTransition(R.anim.pull_in_right,
								R.anim.push_out_left);
					}
				}
			});
		}

		/**
		 * Views and data for one row. getView creates a new holder for every row view and never
		 * stores it on the view.
		 */
		class Viewholder {
			TextView User, Task, Company, Info, Time, Like, Comment;
			CustomImage Img;
			ImageView Logo11,Logo12,Logo13;
			ActionItem itemholder;
			RelativeLayout raw;
		}

		/**
		 * With a saved token, stores the row's action id and opens the comment screen; without a
		 * token, opens the login screen.
		 */
		private void cmtClick(final Viewholder holder) {
			holder.Comment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					String token = Utils.getSharedData(Cam_cmnt.this, "token",
							"");
					if (token.length() > 0) {
						Utils.ACTIONID = holder.itemholder.getId();
						Intent i = new Intent(context, CommentActivity.class);

						context.startActivity(i);
						overridePendingTransition(R.anim.pull_in_right,
								R.anim.push_out_left);
					} else {
						Intent i = new Intent(Cam_cmnt.this, Login1.class);

						startActivity(i);
						overridePendingTransition(R.anim.pull_in_right,
								R.anim.push_out_left);
					}
				}
			});
		}

		/**
		 * A tap on the row body stores its list position, action flag 1 and action id in Utils
		 * before opening CommentActivity, which gets its context only from those static fields.
		 */
		private void rawClick(final Viewholder holder, final int positin) {
			holder.raw.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Utils.position = positin;
					Utils.action = 1;
					Utils.ACTIONID = holder.itemholder.getId();
					Intent i = new Intent(context, CommentActivity.class);

					context.startActivity(i);
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
				}
			});
		}

		/**
		 * A tap on the avatar opens the same profile screen as a tap on the username, through
		 * Utils.user_id.
		 */
		private void imgClick(final Viewholder holder) {
			holder.Img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Utils.user_id = holder.itemholder.getUserId();
					Intent i2 = new Intent(context, UserProfile.class);
					context.startActivity(i2);
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
				}
			});
		}

	}

	/**
	 * Sends a like for the action in Utils.ACTIONID. On a "success" value of "true" it flips the
	 * row's flags to like 0 and unlike 1, so the redrawn row shows the unlike text.
	 */
	class addLike extends AsyncTask<ActionAdapter.Viewholder, Void, Void> {

		String valid;
		ActionAdapter.Viewholder holder;

		JSONObject jo;
		ArrayList<NameValuePair> pair;
		private ProgressHUD mProgressHUD;

		@Override
		protected Void doInBackground(ActionAdapter.Viewholder... params) {

			String token = Utils.getSharedData(Cam_cmnt.this, "token", "");

			// The holder passed to execute is kept so the response handler can update that row's
			// item.
			holder = params[0];

			pair = new ArrayList<NameValuePair>();

			pair.add(new BasicNameValuePair("token", token));
			pair.add(new BasicNameValuePair("action_id", Utils.ACTIONID));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// As with the feed fetch, the request is made from onPostExecute, and the reply
			// arrives on the handler with an "error" string and a "data" string.
			Utilities.postData(Utils.URL + Utils.ACTION_LIKE,
					pair, new Handler(new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							Bundle b = msg.getData();
							if (b.getString("error").length() == 0) {
								final String JsonString = b.getString("data");
								runOnUiThread(new Runnable() {
									public void run() {
										try {
											jo = new JSONObject(JsonString);
										} catch (Exception ex) {
											AirbrakeNotifier.notify(ex);
										}
										try {
											valid = jo.getString("success");
											// Only an exact "true" changes the flags. Any other
											// value leaves the row unchanged and shows no message.
											if (valid.equals("true")) {
												holder.itemholder.setLike(0);
												holder.itemholder.setUnlike(1);
												adp.notifyDataSetChanged();
											}
										} catch (Exception ex) {
											AirbrakeNotifier.notify(ex);
										}

									}
								});
							} else {
								Utilities.ShowErrorMessage(
										"Error",
										getString(R.string.network_disconnect),
										Cam_cmnt.this);
							}
							return false;
						}
					}));

		}

	}
	/**
	 * Mirror of addLike against the unlike endpoint. On success it sets like 1 and unlike 0, so
	 * the label goes back to the like text.
	 */
	class addUnLike extends AsyncTask<ActionAdapter.Viewholder, Void, Void> {

		String valid;
		ActionAdapter.Viewholder holder;

		JSONObject jo;
		ArrayList<NameValuePair> pair;
		private ProgressHUD mProgressHUD;

		@Override
		protected Void doInBackground(ActionAdapter.Viewholder... params) {

			holder = params[0];

			pair = new ArrayList<NameValuePair>();

			pair.add(new BasicNameValuePair("token", Utils.getSharedData(Cam_cmnt.this, "token", "")));
			pair.add(new BasicNameValuePair("action_id", Utils.ACTIONID));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Utilities.postData(Utils.URL + Utils.ACTION_UNLIKE,
					pair, new Handler(new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							Bundle b = msg.getData();
							if (b.getString("error").length() == 0) {
								final String JsonString = b.getString("data");
								runOnUiThread(new Runnable() {
									public void run() {
										try {
											jo = new JSONObject(JsonString);
										} catch (Exception ex) {
											AirbrakeNotifier.notify(ex);
										}
										try {
											valid = jo.getString("success");
											if (valid.equals("true")) {
												holder.itemholder.setLike(1);
												holder.itemholder.setUnlike(0);
												adp.notifyDataSetChanged();
											}
										} catch (Exception ex) {
											AirbrakeNotifier.notify(ex);
										}

									}
								});
							} else {
								Utilities.ShowErrorMessage(
										"Error",
										getString(R.string.network_disconnect),
										Cam_cmnt.this);
							}
							return false;
						}
					}));

		}

	}

	/**
	 * Pairs the normal back navigation with the reverse slide animation.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
	
	/**
	 * Looks up the product whose id is in ProductID, saves the whole response in Utils.JSON_SCAN,
	 * and opens AvoidProducts only when the response has a "product" key.
	 */
	class Lookup extends AsyncTask<Void, Void, Void> {

		JSONObject jo = null;
		ArrayList<NameValuePair> pair;
		private ProgressHUD mProgressHUD;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(Cam_cmnt.this, "", true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
		}
		@Override
		protected Void doInBackground(Void... params) {

			pair = new ArrayList<NameValuePair>();
			// ProductID is set by cmpClick just before this task runs.
			pair.add(new BasicNameValuePair("product_id",ProductID));
			pair.add(new BasicNameValuePair("token",Utils.getSharedData(Cam_cmnt.this, "token", "")));

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Utilities.postData(Utils.URL + Utils.SCAN,pair,new Handler(new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							Bundle b = msg.getData();
							if (b.getString("error").length() == 0) {
								final String JsonString = b.getString("data");
								runOnUiThread(new Runnable() {
									public void run() {
										mProgressHUD.dismiss();
										try {
											jo = new JSONObject(JsonString);
											// Stored as a string in a static field, so the next
											// screen can read it after startActivity.
											Utils.JSON_SCAN=jo.toString();
											
											Log.e("abc", Utils.JSON_SCAN);
										} catch (Exception ex) {
											AirbrakeNotifier.notify(ex);
										}
										try {
											
											// A response without "product" shows the try-again
											// toast and stays on this screen.
											if(jo.has("product")){
												Intent i=new Intent(Cam_cmnt.this,AvoidProducts.class);
												startActivity(i);
												overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
											}
											else{
												Toast.makeText(Cam_cmnt.this, getResources().getString(R.string.tryAgain), Toast.LENGTH_LONG).show();
											}
											
										} catch (Exception ex) {
											AirbrakeNotifier.notify(ex);
										}

									}
								});
							} else {
								mProgressHUD.dismiss();
								Utilities.ShowErrorMessage(
										"Error",
										getString(R.string.network_disconnect),
										Cam_cmnt.this);
							}
							return false;
						}
					}));

		}

	}

}
