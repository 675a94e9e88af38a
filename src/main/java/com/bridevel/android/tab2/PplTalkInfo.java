/*
 * Shows one comment from a campaign thread, with its reply list, a reply box and up/down vote
 * buttons, all in a single screen. The header text, author, time, counts and avatar come from
 * static Utils fields, and the reply list comes from the server. onCreate tints the system bars,
 * intComp binds the header and listeners, and then getCmnt fetches the replies and builds
 * CmntAdapter over the shared list. addCmnt appends a newly posted reply to that same list. Vote
 * sends a vote, while onClick and revertVote share the myVote, oldVote and oldCount fields. Each
 * task builds its parameters in doInBackground and hands them to Utilities.postData in
 * onPostExecute; an empty "error" string in the result bundle marks success.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevel.android.Login1;
import com.bridevel.android.ParentActivity;
import com.bridevel.android.R;
import com.bridevel.android.bean.CommentItem;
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

public class PplTalkInfo extends ParentActivity implements OnClickListener{
	
	TextView User,Time,Content,Cmnt_Count,Chat_Count,tvPost,tvTitle;
	CustomImage Avtar;
	ListView lv;
	
	RelativeLayout Back;
	Typeface Bold,Regular;
	int Count;
	EditText ed;
	ImageView up,down;
	/**
	 * Backing store for the reply rows; getCmnt and addCmnt append to it, and CmntAdapter holds
	 * this same reference, so notifyDataSetChanged shows appended items.
	 */
	ArrayList<CommentItem> list=new ArrayList<CommentItem>();
	/**
	 * myVote is the current user's vote as 1 (up), -1 (down) or 0 (none); oldVote and oldCount
	 * snapshot the state before a vote so revertVote can restore it.
	 */
	int myVote,oldVote,oldCount;
	/**
	 * Vote value sent to the server as "value", either "1" or "-1", set by onClick just before
	 * Vote runs.
	 */
	String vote;	
	imgldr il;
	CmntAdapter adp;
	SystemBarTintManager tintManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.camp_cmnt_info);
        AirbrakeNotifier.register(this, getResources().getString(R.string.airbrake));

		tintManager = new SystemBarTintManager(this);
		// enable status bar tint
		tintManager.setStatusBarTintEnabled(true);
		// enable navigation bar tint
		tintManager.setNavigationBarTintEnabled(true);
        // Both branches hide relativeLayout40; only API 21 and up also get explicit status and
        // navigation bar colours, because Window.setStatusBarColor and setNavigationBarColor exist
        // from that level.
        if (Build.VERSION.SDK_INT >= 21) {
            RelativeLayout relative = (RelativeLayout) findViewById(R.id.relativeLayout40);
            relative.setVisibility(View.GONE);
            Window window = getWindow();
            // draw system bar backgrounds and clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // Drawing system bar backgrounds requires the translucent status flag to be off,
            // otherwise the colour set below would not show.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(Color.parseColor("#99371F"));
            window.setNavigationBarColor(Color.parseColor("#000000"));
        }else{
            RelativeLayout relative = (RelativeLayout) findViewById(R.id.relativeLayout40);
            relative.setVisibility(View.GONE);

        }
		// intComp must run first because the tasks and the adapter use views and typefaces it
		// assigns; the list is cleared so replies from an earlier load are not duplicated when
		// getCmnt appends.
		intComp();
		list.clear();
		new getCmnt().execute();
	}


    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS by OR-ing or AND-NOT-ing its bit into the current
     * window flags, leaving all other flags unchanged.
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
	 * Binds every view, loads the two Biko typefaces from assets and fills the header from
	 * Utils.c_* fields, so those fields must hold valid values before this activity starts.
	 */
	private void intComp() {	
		
		il = new imgldr(PplTalkInfo.this);

		Regular = Typeface.createFromAsset(getResources().getAssets(),"Biko_Regular.otf");
		Bold = Typeface.createFromAsset(getResources().getAssets(),"Biko_Bold.otf");
		
		up=(ImageView) findViewById(R.id.up);
	    down=(ImageView) findViewById(R.id.down);
	    	    
	    // Icon state mirrors Utils.like and Utils.unlike, which are flags equal to 1 when the user
	    // has already voted that way.
	    if(Utils.like==1){
	    	up.setImageResource(R.drawable.up1);
	    } else{
	    	up.setImageResource(R.drawable.up);	    	
	    }
	    
	    // Like wins if both flags are 1; for example like=0 and unlike=1 gives myVote=-1, which
	    // onClick then uses to compute count changes.
	    myVote=Utils.like==1 ? 1 : (Utils.unlike==1 ? -1 : 0);
	    if(Utils.unlike==1){
	    	down.setImageResource(R.drawable.down2);
	    } else{
	    	down.setImageResource(R.drawable.down);
	    }
	    up.setOnClickListener(this);	    
	    down.setOnClickListener(this);
	    
	    ed=(EditText) findViewById(R.id.edCmnt);	    
	    ed.setTypeface(Regular);
	    
	    ed.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	PplTalkInfo.this.getWindow().setSoftInputMode(
	        	           WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	        	// The later call replaces the adjust mode, so the window ends in ADJUST_RESIZE;
	        	// returning false lets the EditText still receive the touch and show the keyboard.
	        	PplTalkInfo.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	            return false;
	        }
	    });
	    ed.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				PplTalkInfo.this.getWindow().setSoftInputMode(
		        	           WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		        	PplTalkInfo.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);			
			}
		});	    
	   
	    tvPost=(TextView) findViewById(R.id.tvPost);
	    tvPost.setTypeface(Regular);
	    tvPost.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {				
				String token=Utils.getSharedData(PplTalkInfo.this, "token","");
					
				// A non-empty stored token means the user is logged in; with a token but blank
				// text nothing happens, and without a token the user is sent to Login1 instead of
				// posting.
				if(token.length()>0){
					if(!ed.getText().toString().equals("")){
						new addCmnt().execute();
					}
				}else{
					Intent i=new Intent(PplTalkInfo.this,Login1.class);
					startActivity(i);	
	    			overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			}
		});
	  	    
	    tvTitle=(TextView) findViewById(R.id.action_title);
	    tvTitle.setText(Utils.camp_title);
	    tvTitle.setTypeface(Bold);
	    
	    lv=(ListView) findViewById(R.id.lv_cmnt);	    
	    
		Content=(TextView) findViewById(R.id.raw_cam_cmnt);
		User=(TextView) findViewById(R.id.raw_cam_cmnt_user);
		Time=(TextView) findViewById(R.id.raw_cam_cmnt_time);
		Chat_Count=(TextView) findViewById(R.id.raw_cam_cmnt_chat_count);
		Cmnt_Count=(TextView) findViewById(R.id.raw_cam_cmnt_count);
		Avtar=(CustomImage) findViewById(R.id.raw_camp_cmnt_avtar);
		
		Content.setTypeface(Regular);
		User.setTypeface(Regular);
		Time.setTypeface(Regular);
		Chat_Count.setTypeface(Regular);
		Cmnt_Count.setTypeface(Regular);
		
		// The comment body is rendered as HTML; the time string must parse as a long or
		// Long.parseLong throws NumberFormatException during onCreate.
		Content.setText(Html.fromHtml(Utils.c_content));
		Time.setText(Utils.getDateCurrentTimeZone(Long.parseLong(Utils.c_time)));
		User.setText(Utils.c_user);
		
		User.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both the name and the avatar open UserProfile with no extras, so the profile to
				// show must come from shared state rather than from this intent.
				Intent i=new Intent(PplTalkInfo.this,UserProfile.class);
    			startActivity(i);
				overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);						
			}
		});
		
		Avtar.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {	
				Intent i=new Intent(PplTalkInfo.this,UserProfile.class);
    			startActivity(i);
				overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			}
		});
		
		Chat_Count.setText(Utils.c_chat_count);
		// Count seeds the like counter that onClick adjusts; Utils.c_like_count must be a plain
		// integer string, or Integer.parseInt throws.
		Count=Integer.parseInt(Utils.c_like_count);
		Cmnt_Count.setText(""+Count);
		il.DisplayImage(Utils.c_avtar, Avtar);
		
		Back=(RelativeLayout)findViewById(R.id.back);
		Back.setOnClickListener(new OnClickListener() {			
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onClick(View v) {				
		// Voting is optimistic. The count, the icons and the shared PplTalk.list entry change
		// before the request is sent, and revertVote restores them if it fails.
		if(v==up){
			String token=Utils.getSharedData(PplTalkInfo.this, "token","");
			
			
			if(token.length()>0){			
			vote="1";
			oldVote=myVote;
			oldCount=Count;
			Count+=1-myVote;
			myVote=1;
			Cmnt_Count.setText(""+Count);
			up.setImageResource(R.drawable.up1);
			down.setImageResource(R.drawable.down);
			// Both buttons stay disabled until the response arrives, so a second vote cannot
			// overwrite oldVote and oldCount while a request is pending.
			up.setEnabled(false);
			down.setEnabled(false);
			// The entry at Utils.position in PplTalk.list is updated as well, so the previous list
			// screen shows the same vote and count when the user returns.
			PplTalk.list.get(Utils.position).setLike(1);
      		PplTalk.list.get(Utils.position).setDislike(0);
      		PplTalk.list.get(Utils.position).setLike_count(""+Count);
			new Vote().execute();
		}else{
			Intent i=new Intent(this,Login1.class);
			startActivity(i);	
			overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}
		}
		
		if(v==down){
			String token=Utils.getSharedData(PplTalkInfo.this, "token","");
			
			if(token.length()>0){			
			vote="-1";
			oldVote=myVote;
			oldCount=Count;
			// The mirror of the up case: from myVote=1 and Count=7, the count becomes 7-1-1=5, and
			// from myVote=0 it drops by 1.
			Count+=-1-myVote;
			myVote=-1;
			Cmnt_Count.setText(""+Count);
			down.setImageResource(R.drawable.down2);
			up.setImageResource(R.drawable.up);
			up.setEnabled(false);
			down.setEnabled(false);
			PplTalk.list.get(Utils.position).setLike(0);
      		PplTalk.list.get(Utils.position).setDislike(1);
      		PplTalk.list.get(Utils.position).setLike_count(""+Count);
			new Vote().execute();
		} else{
			Intent i=new Intent(this,Login1.class);
			startActivity(i);	
			overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}
		}
		
	}
	
	/**
	 * Restores the pre-vote snapshot in the counter, the icons and the shared PplTalk.list entry,
	 * then re-enables both buttons; it relies on onClick having set oldVote and oldCount first.
	 */
	private void revertVote() {
		myVote=oldVote;
		Count=oldCount;
		Cmnt_Count.setText(""+Count);
		up.setImageResource(myVote==1 ? R.drawable.up1 : R.drawable.up);
		down.setImageResource(myVote==-1 ? R.drawable.down2 : R.drawable.down);
		PplTalk.list.get(Utils.position).setLike(myVote==1 ? 1 : 0);
		PplTalk.list.get(Utils.position).setDislike(myVote==-1 ? 1 : 0);
		PplTalk.list.get(Utils.position).setLike_count(""+Count);
		up.setEnabled(true);
		down.setEnabled(true);
	}
	
	/**
	 * Adapter for the reply rows; it takes the activity, a row layout id and the list, and creates
	 * its own image loader and regular typeface.
	 */
	public class CmntAdapter extends BaseAdapter {
		

		Context context;		
        int resource;
        ArrayList<CommentItem> data;
        LayoutInflater inflater;
        Typeface tf;
        imgldr il;
        public CmntAdapter(Activity a, int layoutResourceId,ArrayList<CommentItem> d) {
        	context = a;		
            resource = layoutResourceId;
            data = d;	
            il = new imgldr(context);
            tf = Typeface.createFromAsset(context.getResources().getAssets(),"Biko_Regular.otf");
        }
        
        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            // Every row reports id 0, so the ListView cannot tell rows apart by id.
            return 0;
        }      

        public View getView(final int position, View convertView, ViewGroup parent) {         
            View row = null;   
            
            // rows are always inflated anew, convertView is not reused
            if (row == null) {
            	
                // getSystemService is called on the enclosing activity, not on the stored context,
                // to get the inflater.
                inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(resource, parent, false);
                Viewholder h = new Viewholder();
                h.itemholder = data.get(position);
                h.User = (TextView) row.findViewById(R.id.raw_cmnt_uname);
                h.Content =(TextView) row.findViewById(R.id.raw_cmnt_cmnt);
                h.Count= (TextView) row.findViewById(R.id.raw_cmnt_no);
                h.Time= (TextView) row.findViewById(R.id.raw_cmnt_time);
                h.Img=(CustomImage) row.findViewById(R.id.raw_cmnt_img);
                h.fav=(ImageView) row.findViewById(R.id.raw_cmnt_fav);
                h.User.setTypeface(tf);
                h.Time.setTypeface(tf);
                h.Count.setTypeface(tf);
                h.Content.setTypeface(tf);
                               
                h.User.setText(h.itemholder.getUserName());
                
               
                
                // A non-zero like count is drawn in an accent colour; the comparison is a string
                // check, so only the exact text "0" keeps the default colour.
                if(!h.itemholder.getLikeCount().equals("0")){
                	h.Count.setTextColor(Color.parseColor("#FF5C33"));
                }
                
                h.Count.setText(h.itemholder.getLikeCount());
                h.Content.setText(h.itemholder.getContent());
               
                // created_at must be a numeric string, since it goes through Long.parseLong before
                // formatting for the current time zone.
                h.Time.setText(Utils.getDateCurrentTimeZone(Long.parseLong(h.itemholder.getCreatedat())));
                il.DisplayImage(h.itemholder.getImg(), h.Img);
                // The filled favourite icon is used only when getUser_has_liked returns exactly
                // the string "true".
                if(h.itemholder.getUser_has_liked().equals("true")){
                	h.fav.setImageResource(R.drawable.fav_select);
                }else{
                	h.fav.setImageResource(R.drawable.fav_deselect);
                }
                favClick(h);
                
            }
            
            
            
            return row;   
         }
        
        private void favClick(final Viewholder h) {

        	h.fav.setOnClickListener(new OnClickListener() {
			
        		@Override
        		public void onClick(View v) {
        		}
        	});
        }        
        
		/**
		 * Per-row holder that keeps the row's views together with the CommentItem it shows.
		 */
		class Viewholder {	
        	TextView Content,User,Time,Count;
        	CommentItem itemholder;
			CustomImage Img;			
			ImageView fav;			
		}
    }
	
	/**
	 * Sends the current user's vote on Utils.cmnt_id; doInBackground only builds the parameters,
	 * and the request and its result are handled in onPostExecute.
	 */
	class Vote extends AsyncTask<Void, Void, Void>{
		JSONObject jo;
		String sucess;
		ArrayList<NameValuePair> pair;
		private ProgressHUD mProgressHUD;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {					
				pair = new ArrayList<NameValuePair>();
				pair.add(new BasicNameValuePair("token",
						Utils.getSharedData(PplTalkInfo.this, "token","")));
				pair.add(new BasicNameValuePair("comment_id",Utils.cmnt_id));
				pair.add(new BasicNameValuePair("value",vote));				
			
		return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			Utilities.postData(Utils.URL+Utils.UP_DOWN, pair,
					new Handler(new Handler.Callback() {
						public boolean handleMessage(Message msg) {

							Bundle b = msg.getData();
							String Err = b.getString("error");
							// Only an empty "error" string counts as success. Anything else shows
							// the network error dialog and reverts the vote.
							if (Err.length() > 0) {
								revertVote();
							}
							// On success the body is parsed on the UI thread; "success" equal to
							// "true" keeps the optimistic state and re-enables the buttons, while
							// any other value reverts it and shows the server's "message" if
							// present.
							if (Err.length() == 0) {
								final String JsonString = b.getString("data");					
								
								runOnUiThread(new Runnable() {
									public void run() {									
										
											
											try {
												jo=new JSONObject(JsonString);
											} catch (Exception e) {
                                                AirbrakeNotifier.notify(e);
                                                revertVote();
											}
												
											try {

												sucess = jo.getString("success");
												if(sucess.equals("true")){
													up.setEnabled(true);
													down.setEnabled(true);
												}else{
													revertVote();
													if(jo.has("message")){
													 Toast.makeText(PplTalkInfo.this, jo.getString("message"), Toast.LENGTH_LONG).show();
													}
												}
												
											} catch (Exception e) {
                                                AirbrakeNotifier.notify(e);

											} 
										
									}
								});
							} else {

								Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), PplTalkInfo.this);
							}
							// Returning false tells the Handler the message was not fully consumed
							// by this callback.
							return false;
						}
					}));
		}
		
	}
	
	/**
	 * Posts the text of the reply box as a reply whose parent is Utils.cmnt_id under campaign
	 * Utils.camp_id, then appends the server's copy of the reply to the list.
	 */
	class addCmnt extends AsyncTask<Void, Void, Void>{
		JSONObject jo,user;
		String sucess;
		ArrayList<NameValuePair> pair;
		ProgressHUD mProgressHUD;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress HUD is created here and dismissed on both the success and the error
			// path of the response handler.
			mProgressHUD = ProgressHUD.show(PplTalkInfo.this, "", true, true,new DialogInterface.OnCancelListener() {
    				@Override
    				public void onCancel(DialogInterface arg0) {							
    				}
    			});
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {					
				// The reply text is read from the EditText at this point, so edits made after Post
				// is tapped but before this runs are included.
				pair = new ArrayList<NameValuePair>();
				pair.add(new BasicNameValuePair("token",Utils.getSharedData(PplTalkInfo.this, "token","")));
				pair.add(new BasicNameValuePair("content",ed.getText().toString()));
				pair.add(new BasicNameValuePair("commentable_id",Utils.camp_id));
				pair.add(new BasicNameValuePair("commentable_type","Campaign"));
				pair.add(new BasicNameValuePair("parent_id",Utils.cmnt_id));				
			
		return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			Utilities.postData(Utils.URL+Utils.ACTION_ADD_CMNT, pair,
					new Handler(new Handler.Callback() {
						public boolean handleMessage(Message msg) {

							Bundle b = msg.getData();
							String Err = b.getString("error");
							if (Err.length() == 0) {
								final String JsonString = b.getString("data");					
								
								runOnUiThread(new Runnable() {
									public void run() {										
										mProgressHUD.dismiss();
										
											
											try {
												jo=new JSONObject(JsonString);
												user=jo.getJSONObject("user");
											} catch (Exception e) {
                                                AirbrakeNotifier.notify(e);
											}
												
											try {													
												
													// A new reply is stored with like count "0" and vote
													// string "null", since nobody has voted on it yet;
													// the id, time and author come from the server's
													// response and its nested "user" object.
													list.add(new CommentItem(jo.getString("id"),
															jo.getString("content"),
															jo.getString("created_at"),
															user.getString("id"),
															user.getString("username"),
															user.getString("avatar_url"),
															"0",
															"null"));
													
													// The box is cleared only after the reply is added;
													// if getCmnt has not yet built the adapter, it is
													// created here over the same list.
													ed.setText("");
													if(adp==null){
														adp=new CmntAdapter(PplTalkInfo.this, R.layout.raw_cmnt, list);
														lv.setAdapter(adp);
													}
													adp.notifyDataSetChanged();
													// The ListView is resized after each change so that
													// all rows show at full height.
													setListViewHeightBasedOnChildren(lv);
												
												
											} catch (Exception e) {
                                                AirbrakeNotifier.notify(e);
											} 
										
									}
								});
							} else {
								mProgressHUD.dismiss();
								Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), PplTalkInfo.this);
							}
							return false;
						}
					}));
		}
		
	}
	
	/**
	 * Fetches the replies to Utils.cmnt_id, sending the token as well, and fills the list from a
	 * JSON array in which every element needs "id", "content", "created_at", "like_count",
	 * "logged_in_user_vote" and a "user" object with "id", "username" and "avatar_url".
	 */
	class getCmnt extends AsyncTask<Void, Void, Void>{		
		String valid;
		JSONArray jAry;
		ArrayList<NameValuePair> pair;
		private ProgressHUD mProgressHUD;
		String id = null, content = null, parent_id = null, created_at = null,
	    user_id = null, username = null, avtar_url = null,
	    like_count = null, logged_in_user_vote = null, reply_count=null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressHUD = ProgressHUD.show(PplTalkInfo.this, "", true, true,new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {							
				}
			});
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {					
				pair = new ArrayList<NameValuePair>();
				pair.add(new BasicNameValuePair("comment_id",Utils.cmnt_id));
				pair.add(new BasicNameValuePair("token",Utils.getSharedData(PplTalkInfo.this, "token","")));			
			
		return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			Utilities.postData(Utils.URL+Utils.CAMPAIGN_CMNT_PEPLAY, pair,
					new Handler(new Handler.Callback() {
						public boolean handleMessage(Message msg) {

							Bundle b = msg.getData();
							String Err = b.getString("error");
							if (Err.length() == 0) {
								final String JsonString = b.getString("data");					
								
								runOnUiThread(new Runnable() {
									public void run() {										
										mProgressHUD.dismiss();
										
											
											try {
												jAry=new JSONArray(JsonString);
											} catch (Exception e) {
                                                AirbrakeNotifier.notify(e);
											}
												
											try {
												// A missing key in any element throws into the catch
												// below, which also skips creating the adapter and
												// resizing the list.
												for(int i=0;i<jAry.length();i++){
													JSONObject jo=jAry.getJSONObject(i);
														// Obtain the user Object
													JSONObject user = jo.getJSONObject("user");	
													Log.e("content", jo.getString("content"));
													list.add(new CommentItem(  jo.getString("id"),
															jo.getString("content"),
															jo.getString("created_at"),
																		user.getString("id"),
																		user.getString("username"),
																		user.getString("avatar_url"),
																	jo.getString("like_count"),
																	jo.getString("logged_in_user_vote")));
												}
												// adp is created here, or by addCmnt if a reply is
												// posted before it exists.
												adp=new CmntAdapter(PplTalkInfo.this, R.layout.raw_cmnt, list);
												// Installing the adapter here replaces any adapter
												// that addCmnt may have set, but both wrap the same
												// list, so no rows are lost.
												lv.setAdapter(adp);
												setListViewHeightBasedOnChildren(lv);
											} catch (Exception e) {
                                                AirbrakeNotifier.notify(e);
											} 
										
									}
								});
							} else {
								mProgressHUD.dismiss();
								Utilities.ShowErrorMessage("Error", getString(R.string.network_disconnect), PplTalkInfo.this);
							}
							return false;
						}
					}));
			super.onPostExecute(result);
		}
		
	}
	
	 /**
	  * Makes a ListView show all rows by setting its height to the sum of the rows' measured
	  * heights plus one divider per row; for example, 3 rows of 100px with a 2px divider give
	  * 300+2*3=306. It returns early when there is no adapter.
	  */
	 public static void setListViewHeightBasedOnChildren (ListView listView) {
	        // get listview adapter
	        ListAdapter listadp = listView.getAdapter();
	        if (listadp == null){
	            return;
	        }
	        // fix the width of listview
	        int iWidth = MeasureSpec.makeMeasureSpec(listView.getWidth(), MeasureSpec.UNSPECIFIED);
	        int iHeight = 0;
	        View listItem = null;
	        // calculating the height of listview.
	        for (int iCount = 0; iCount < listadp.getCount(); iCount++) {
	            // The previous row is passed back as convertView; an adapter that reuses it
	            // measures one view over and over, whereas CmntAdapter inflates a new row on every
	            // call.
	            listItem = listadp.getView(iCount, listItem, listView);
	            if(iCount == 0){
	                // Only the first row gets layout params; a row that ignores convertView is
	                // measured without them.
	                listItem.setLayoutParams(new LayoutParams(iWidth, LayoutParams.WRAP_CONTENT));
	            }
	            listItem.measure(iWidth, MeasureSpec.UNSPECIFIED);
	            iHeight += listItem.getMeasuredHeight();
	        }

	        ViewGroup.LayoutParams viewparams = listView.getLayoutParams();
	        // The ListView's existing LayoutParams object is modified in place and set again so
	        // that the new height takes effect on the next layout pass.
	        viewparams.height = iHeight + (listView.getDividerHeight() * (listadp.getCount()));
	        listView.setLayoutParams(viewparams);
	        listView.requestLayout();
	    }
	 
	 @Override	    
	    public void onBackPressed() {	    	 
	    	
	    	super.onBackPressed();
	    	// The back transition plays the reverse of the pull_in_right/push_out_left animation
	    	// used when screens are opened from here.
	    	overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);	
	    }
}
