/*
 * Runs sign-up and login for the app as a two-page ViewPager: page 0 is email sign-up and page 1
 * is email login, with a Facebook LoginButton as a further route. onCreate first reads the stored
 * access token. A token equal to one fixed string clears the cookie and any Facebook session, then
 * restarts this activity; any other non-empty token goes straight to BridevelActivity via goHome.
 * WizardPageFragment inflates each page and stores its EditTexts in static fields. The static
 * click handlers read those fields, validate them, post to the server, and in a Handler callback
 * save the token, add a User through UserDBHandler and call goHome. All static helpers depend on
 * the static context field, so onCreate must run before any of them.
 */
package com.bridevel.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridevel.android.constant.Utilities;
import com.bridevel.android.DBHandlers.UserDBHandler;
import com.bridevel.android.Models.User;
import com.bridevel.android.fragments.MainFragment;
import com.facebook.Session;
import com.facebook.widget.LoginButton;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity {
	private static final String TAG = "LoginActivity";
	private LoginButton authButton;
	private ScrollView layout_signup_with_email;

	
	private LinearLayout layout_login_options;
	private ScrollView layout_login_with_email;
	
	private LinearLayout layout_reset_password;
	/**
	 * Set to this activity in onCreate; goHome, the dialogs and focusEditText cast it to Activity,
	 * so it always refers to the most recently created LoginActivity.
	 */
	private static Context context;
	/**
	 * A UserDBHandler, not an android.os.Handler; the sign-up and login callbacks use it to store
	 * the signed-in User locally.
	 */
	private static UserDBHandler handler;
	/**
	 * Assigned only when WizardPageFragment builds page 1; onLoginButtonClick reads them, so the
	 * login page view must exist before a login click.
	 */
	private static EditText txt_login_email,txt_login_password;
	/**
	 * Assigned only when WizardPageFragment builds page 0; onSignupButtonClick and its error
	 * callback read them.
	 */
	private static EditText txt_signup_name,txt_signup_email,txt_signup_username,txt_signup_password;
	
	private Boolean mShowInvisible = true;

	private MainFragment mainFragment;
	 
	
	
	/*
	 * GOOGLE ANALYTICS
	 */	
	@Override
	public  void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so the analytics library records the span during
		// which this screen is visible.
		EasyTracker.getInstance(this).activityStart(this);
		
	}
	
	@Override
	public   void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	
	
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		context = this;
		// pager variables
		WizardPagerAdapter adapter = new   WizardPagerAdapter(getSupportFragmentManager());
		// pager is a static field so the listeners inside the static WizardPageFragment class can
		// switch pages.
		pager = (ViewPager) findViewById(R.id.viewpager_login);
		pager.setAdapter(adapter);
		int pageNo = 0;
		if (getIntent().hasExtra("page"))
		{
			Bundle bundle = getIntent().getExtras();
			int page = bundle.getInt("page");
			// Any positive "page" extra opens the login page and anything else opens sign-up; for
			// example page=3 gives 1, while page=0 or -1 gives 0.
			pageNo = page>0?1:0;
		}
		
		if (getIntent().hasExtra("redirectTo"))
		{
		}
		
		
		pager.setCurrentItem(pageNo);
		
		
		
		
		
		// Created before the token check so the Handler callbacks can always write the user.
		handler = new UserDBHandler(this);
		
	       // The token check and Facebook setup run only on a fresh start, not when the activity
	       // is rebuilt from saved state.
	       if (savedInstanceState == null) {
	    	   
	    	 final String bridevel_access_token = Utilities.getUserCookie(this);
	   
	       if (bridevel_access_token!=null && bridevel_access_token.length()>0)
	       {
	   		// A stored token equal to this fixed string counts as signed out: the cookie and any
	   		// Facebook session are cleared, and a fresh LoginActivity replaces the current task.
	   		if (bridevel_access_token.equals("qp0xkA4xeaZ2pqtBjiRQ"))
			{
				Utilities.removeUserCookie(this);

				
				
				//clearing fb cookies if available
				Session session = Session.getActiveSession();
				if (session != null) {
				        session.closeAndClearTokenInformation();
				}
				
				
				// destroying all activities & creating a new one
				  Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
	    	      // CLEAR_TASK together with NEW_TASK removes every activity in the existing task,
	    	      // so the new LoginActivity becomes its only activity.
	    	      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
	    	      startActivity(intent);
			}
			else
			{
		      // Any other saved token is taken as a valid session, and the user skips the login
		      // screens entirely.
		      goHome();
			}	
	       }
	       else
	       {
		        // Reached only when no token is stored; the Facebook login requests the basic_info
		        // and email read permissions.
		        authButton = (LoginButton) findViewById(R.id.fb_login_button);
		        authButton.setReadPermissions(Arrays.asList("basic_info", "email"));
		  
	       
	       // Add the fragment on initial activity setup
	       if (savedInstanceState == null) {
	           // MainFragment is added over the whole content area, on top of the login layout set
	           // above.
	           mainFragment = new MainFragment();
	           getSupportFragmentManager()
	           .beginTransaction()
	           .add(android.R.id.content, mainFragment)
	           .commit();
	       } else {
	           // Or set the fragment from restored state info
	           mainFragment = (MainFragment) getSupportFragmentManager()
	           .findFragmentById(android.R.id.content);
	       }
	       
	       } 
	       }      
	       
	 }
	    
	    
	  /**
	   * Forwards a click to the Facebook LoginButton so another view can start the same login;
	   * authButton is set only in the no-token branch of onCreate.
	   */
	  public void loginWithFacebook(View view)
	  {
		  
		  Log.d(TAG,"Clicking on fb button now");
		  authButton.performClick();
	  }
		

	  
	/**
	 * Finishes the activity held in context and starts BridevelActivity as the root of a new task.
	 * NEW_TASK is needed because the start goes through the application context.
	 */
	public static void goHome() {
			
			((Activity)context).finish();        
					 
	        Intent intent = new Intent(context.getApplicationContext(),BridevelActivity.class);
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
            
	        context.startActivity(intent);	                

			
		}
	    
	  /**
	   * Shows the terms page from hostUrl + "/android/terms" in a WebView inside an AlertDialog;
	   * the Close button has no action of its own and only dismisses the dialog.
	   */
	  public static void showTerms(View view,Context c)
	  {
		// Alert dialog
		  AlertDialog.Builder alert = new AlertDialog.Builder(c);
		  alert.setTitle("Terms and Conditions");
		  WebView wv = new WebView(c);
		  BridevelActivity b = new BridevelActivity();
		  
		  wv.loadUrl(b.hostUrl + "/android/terms");
		  
		  wv.setWebViewClient(new WebViewClient() 
		  {
		        @Override
		        public boolean shouldOverrideUrlLoading(WebView view, String url) 
		        {
		            // Loading the URL here and returning true keeps followed links inside the
		            // dialog's WebView instead of handing them to another app.
		            view.loadUrl(url);
		            return true;
		        }
		  });
	
		  alert.setView(wv);
		  alert.setNegativeButton("Close", new DialogInterface.OnClickListener() 
		     {
		               public void onClick(DialogInterface dialog, int id) 
		               {
		                           
		               }
		         });
		alert.show();
	  }
	  
	  /**
	   * Checks email, then username, then password, and shows an error on the first field that
	   * fails. Name is sent without any check, so an empty name is accepted. Earlier errors are
	   * cleared first so that only the current problem is shown.
	   */
	  public static void onSignupButtonClick(View view)
	  {
		  txt_signup_email.setError(null);
		  txt_signup_username.setError(null);
		  txt_signup_password.setError(null);
		  txt_signup_name.setError(null);
		  
		  final String email = txt_signup_email.getText().toString();
		  final String username = txt_signup_username.getText().toString();
		  final String password = txt_signup_password.getText().toString();
		  final String name = txt_signup_name.getText().toString();
		  
	      if(isValidEmail(email)){
	            if (username.length()>0){
	            if (password.length()>0)
	            {
	            	
	            	 
	            	    InputMethodManager inputManager = (InputMethodManager)LoginActivity.context.getSystemService(Context.INPUT_METHOD_SERVICE); 

	            	    // The keyboard is hidden before the modal progress dialog appears over the
	            	    // form.
	            	    inputManager.hideSoftInputFromWindow(txt_signup_email.getWindowToken(), 0);
	           
	            	
	            	final ProgressDialog progressDialog = new ProgressDialog( LoginActivity.context);
	            	progressDialog.setMessage("Loading please wait...");
	            	progressDialog.setCanceledOnTouchOutside(false);
	            	// The progress dialog cannot be dismissed by the user; only the callback below
	            	// closes it.
	            	progressDialog.setCancelable(false);
	            	progressDialog.show();
	            	
				
					
				// The Handler is built on the UI thread during the click, so handleMessage runs
				// there. Its Message Bundle carries "error", "token" and a JSON "data" string.
				com.bridevel.android.Models.User.CreateLoginUser("", email, name, username, "", "", password, new Handler(new Handler.Callback() {
					
					public boolean handleMessage(Message msg) {
						final String error = msg.getData().getString("error");
						// An empty error string means the account was created.
						if (error.length()==0)	
						{
							String bridevel_access_token = msg.getData().getString("token");
								
								// Saving the token here means the next onCreate finds it and goes
								// straight to goHome.
								Utilities.setUserCookie(LoginActivity.context.getApplicationContext(), bridevel_access_token);
								JSONObject jsonDataObject = null;
				    			try {
				    				jsonDataObject = new JSONObject((String) msg.getData().get("data"));
				    			} catch (JSONException e) {
				    				
				    			} 
				    			Log.d(TAG,jsonDataObject.toString());
				    			try {
				    				
				    				
				    				String name ="";
				    				String username="";
				    				String email="";
				    				String avatar_url="";
				    				String token="";
				    				String fbuid = "";
				    				String fbAccessTokenString = "";
				    				String fbExpiresAt = "";
				    				
				    				
				    				// Every profile field except user_id is optional and defaults
				    				// to "". A missing user_id makes getString throw; the
				    				// exception is caught below, no User is stored, and goHome
				    				// still runs.
				    				if (jsonDataObject.has("name"))
				    					name = jsonDataObject.getString("name");
				    				if (jsonDataObject.has("username"))
				    					username = jsonDataObject.getString("username");
				    				if (jsonDataObject.has("email"))
				    					email = jsonDataObject.getString("email");
				    				if (jsonDataObject.has("avatar_url"))
				    					avatar_url = jsonDataObject.getString("avatar_url");
				    				if (jsonDataObject.has("token"))
				    					token = jsonDataObject.getString("token");
				    				if (jsonDataObject.has("fbuid"))
				    					fbuid = jsonDataObject.getString("fbuid");
				    				if (jsonDataObject.has("fb_access_token"))
				    		        	fbAccessTokenString = jsonDataObject.getString("fb_access_token");
				    				if (jsonDataObject.has("fb_expires_at"))
				    		        	fbExpiresAt = jsonDataObject.getString("fb_expires_at");
				    					
				    				
				    				User currentUser = new User(jsonDataObject.getString("user_id"),name,username,email,avatar_url,token,fbuid,fbAccessTokenString,fbExpiresAt);
							          
				    				
				    				
				    					 
				    					 // Stores the user built from the server's reply, not from
				    					 // the form values, so server-side normalisation is kept.
				    					 handler.addUser(currentUser);
				    					
				    			
				    					 Log.d(TAG,"User added");
				    				
	
				    			} catch (JSONException e) {
				    			
				    				Log.d(TAG,"found json parsing errors");
				    			}
				    			
				    			
								// GO TO HOME PAGE!
				    			goHome();
								
								
							} else {
								
								((Activity) LoginActivity.context).runOnUiThread(new Runnable() {
							         
							        @Override
							        public void run() { 				
									// Errors are routed by exact text. "Username has already been
									// taken" (any case) marks the username field. The email-exists
									// message marks the email field with " and password doesn't
									// match" cut out, showing "Email already exists.". Any other
									// text marks the password field.
									if (error.equalsIgnoreCase("Username has already been taken")) 
									{
										txt_signup_username.setError(Html.fromHtml("<font color='blue'>" + error + "</font>"));
										focusEditText(txt_signup_username,LoginActivity.context);
										
									}
									else
									{
										if(error.equals("Email already exists and password doesn't match."))
										{
											txt_signup_email.setError(Html.fromHtml("<font color='blue'>" + error.replace(" and password doesn't match", "") + "</font>"));
											focusEditText(txt_signup_email,LoginActivity.context);
										}
										else
										{
											
											
											txt_signup_password.setError(Html.fromHtml("<font color='blue'>" + error + "</font>"));
											txt_signup_password.requestFocus();	
											focusEditText(txt_signup_password,LoginActivity.context);
										}
									}
							        }
							});
									
								}
								
							
							// Runs on both the success and failure paths, so the modal dialog
							// never stays open after a reply.
							progressDialog.dismiss();	
								
                            // Returning true marks the Message as handled.
                            return true;
					}
					}));
				
					
	        	}
				else
				{
					txt_signup_password.setError(Html.fromHtml("<font color='blue'>Enter a password</font>"));
					focusEditText(txt_signup_password,LoginActivity.context);
				}
	            }else
				{
			            	txt_signup_username.setError(Html.fromHtml("<font color='blue'>Enter a username</font>"));
			            	focusEditText(txt_signup_username,LoginActivity.context);
				}
	        }else{
	        	
	        	txt_signup_email.setError(Html.fromHtml("<font color='blue'>Invalid email address</font>"));
	        	focusEditText(txt_signup_email,LoginActivity.context);
	    		
	        }
	    }
		//username regex: ^[a-zA-Z0-9_\.\+-]*[a-zA-Z\.\+-][a-zA-Z0-9_\.\+-]*$
	  	private static final boolean isValidUsername(CharSequence target) {
	  	    boolean result;
	  	    // A null input counts as invalid rather than reaching the matcher.
	  	    if (target == null) {
	  	        result = false;
	  	    } else {
	  	    	
	  	    	// Matches only strings made of letters, digits, _ . + - that contain at least one
	  	    	// character that is not a digit or underscore. For example "jo_42" passes, while
	  	    	// "4_2" and "" fail.
	  	    	Pattern p = Pattern.compile("^[a-zA-Z0-9_\\.\\+-]*[a-zA-Z\\.\\+-][a-zA-Z0-9_\\.\\+-]*$");
	  	    	Matcher m = p.matcher(target);
	  	    	result = m.matches();
	  	    }
	  	    return result;
	  	}
	  
	  	private static final boolean isValidEmail(CharSequence target) {
	  	    // Uses the platform's EMAIL_ADDRESS pattern on the whole string; null yields false
	  	    // instead of an exception.
	  	    return target == null ? false : Patterns.EMAIL_ADDRESS.matcher(target).matches();
	  	}
	  	
	  	/**
	  	 * Checks the email format and then a non-empty password, and posts both as form pairs to
	  	 * hostUrl + "/android/accounts/login" through Utilities.postData.
	  	 */
	  	public static void onLoginButtonClick(View view)
	  	{
	  		
	  		txt_login_email.setError(null);
	  		txt_login_password.setError(null);
	  		
	  		 final String email = txt_login_email.getText().toString();
	  		 final String password = txt_login_password.getText().toString();
	  		 
	  		 if(isValidEmail(email)){
	  			 if (password.length()>0)
	  			 {
	  			 
	  			    InputMethodManager inputManager = (InputMethodManager)LoginActivity.context.getSystemService(Context.INPUT_METHOD_SERVICE); 

	  			    inputManager.hideSoftInputFromWindow(txt_login_email.getWindowToken(), 0);

	  			    
	  			 final ProgressDialog progressDialog = new ProgressDialog( LoginActivity.context);
	  			 progressDialog.setMessage("Loading please wait...");
	  			 progressDialog.setCanceledOnTouchOutside(false);
	  			 progressDialog.setCancelable(false);
	  			 progressDialog.show();
	  			 
	  			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
	  			  params.add(new BasicNameValuePair("email",email));
	  			  params.add(new BasicNameValuePair("password",password));
	  			 
	  			  
	  			  
	  			  String url = BridevelActivity.hostUrl + "/android/accounts/login";
	  			  Utilities.postData(url,params,
	  				new Handler(new Handler.Callback() {
	  					public boolean handleMessage(Message msg) {
	  						// postError reports a request-level failure and is shown verbatim. A
	  						// rejected login arrives instead as an "error" field inside the JSON
	  						// body.
	  						String postError = msg.getData().getString("error");
	  						if (postError.length()==0)	
	  						{
	  		              				
	  			    			// A JSONException from parsing the body or reading "token" skips
	  			    			// goHome and falls through to the dismiss below.
	  			    			try {
	  			    				String data = msg.getData().getString("data");
	  								JSONObject mainObject = new JSONObject(data);
	  								String error = "";
	  								
	  								// When the body has no "error" key, error stays "" and the
	  								// reply is treated as a success.
	  								try {
	  			       	    			error = mainObject.getString("error");
	  			       	    		} catch (Exception e) 
	  								{
	  			       	    					
	  			       	         }
	  								// Only the exact string "true" counts as a rejected login;
	  								// "false" or a missing key both go on to read the token.
	  								if (!"true".equals(error))
	  								{
	  									String bridevel_access_token = mainObject.getString("token");
	  									
	  									Utilities.setUserCookie(LoginActivity.context.getApplicationContext(), bridevel_access_token);
	  									
	  									try {
	  				       	    			
	  				    					 // All six fields must be present in the login reply,
	  				    					 // and the three Facebook fields are stored empty. A
	  				    					 // JSONException here is only logged, and goHome still
	  				    					 // runs.
	  				    					 User currentUser = new User(mainObject.getString("user_id"),mainObject.getString("name"),mainObject.getString("username"),mainObject.getString("email"),mainObject.getString("avatar_url"),mainObject.getString("token"),"","","");
	  				    					 handler.addUser(currentUser);
	  				    					 Log.d(TAG,"User added");
	  				    				} catch (JSONException e) {Log.e(TAG,e.getMessage());}
	  		     							 
	  										
	  									//clearing fb cookies if available
	  										Session session = Session.getActiveSession();
	  										// Any open Facebook session is closed so an email
	  										// login does not leave a Facebook token beside the
	  										// email token.
	  										if (session != null) {
	  										        session.closeAndClearTokenInformation();
	  										}
	  									
	  										// GO TO HOME PAGE!
	  									goHome();
	  								
	  								} else {
	  									Utilities.ShowErrorMessage("Error", "Incorrect login, please try again!",LoginActivity.context);
	  								}
	  							}  catch (JSONException e) {}	
	  						} else {
	  							Utilities.ShowErrorMessage("Error", postError, LoginActivity.context);
	  						}
	  						
	  						// The progress dialog is dismissed on every outcome, including the
	  						// JSON-error paths above.
	  						progressDialog.dismiss();	
	  						
	  							return true;
	  					}

	  			}));	
	  			 }else
	  			 {
	  				 txt_login_password.setError(Html.fromHtml("<font color='blue'>Please enter a password</font>"));
	  				 txt_login_password.requestFocus();	
	  			 }
	  		 }else{
	  			txt_login_email.setError(Html.fromHtml("<font color='blue'>Invalid email address</font>"));
	  			txt_login_email.requestFocus();	
	  		 }
	  	}
	  	   
	  	   @Override
	  	   public void onActivityResult(int requestCode, int resultCode, Intent data) {
	  	     // Hands the result to the active Facebook Session so it can finish login after the
	  	     // Facebook login screen returns.
	  	     Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	  	   }
	  	   
	  	   
	  	 private static ViewPager pager;
	  	/**
	  	 * Always supplies two pages, each created by WizardPageFragment.newInstance from its
	  	 * position.
	  	 */
	  	class WizardPagerAdapter extends FragmentPagerAdapter {

	  		private int numberOfPages = 2;

	  		public WizardPagerAdapter(FragmentManager fragmentManager) {
	  			super(fragmentManager);
	  		}

	  		@Override
	  		public Fragment getItem(int i) {
	  			return WizardPageFragment.newInstance(i);
	  		}

	  		/**
	  		 * Overridden with no action, so the pager never detaches a page's fragment and the
	  		 * static EditText fields keep pointing at attached views.
	  		 */
	  		@Override
	  		public void destroyItem(android.view.ViewGroup container, int position, Object object) {
	  			// do nothing
	  		}

	  		@Override
	  		public int getCount() {
	  			return numberOfPages;
	  		}
	  	}
	  	
	  	/**
	  	 * Posts to the UI thread so Handler callbacks can call it. It focuses the field, moves the
	  	 * cursor to the end (text "abc" gives selection 3) and forces the soft keyboard open.
	  	 */
	  	private static void focusEditText(final EditText txt,final Context c)
	  	{
	  		
	  		((Activity) c).runOnUiThread(new Runnable() {
		         
		        @Override
		        public void run() { 	
	  	        		txt.requestFocus();
	  	        		txt.setSelection(txt.getText().length());
	  	        		InputMethodManager inputMethodManager=(InputMethodManager)c.getSystemService(Context.INPUT_METHOD_SERVICE);
	  	        		inputMethodManager.showSoftInput(txt, InputMethodManager.SHOW_FORCED);
		        }
	  		});
	  	
		}
	  	 /**
	  	  * A public static nested class with a no-argument constructor, so the framework can
	  	  * recreate it; the page number travels in its arguments.
	  	  */
	  	 public static class WizardPageFragment extends Fragment {

		  		public static WizardPageFragment newInstance(Integer page) {
			  		WizardPageFragment pageFragment = new WizardPageFragment();
			  		Bundle bundle = new Bundle();
			  		// The page is stored as a String, so onCreateView compares it with "0" and
			  		// "1".
			  		bundle.putString("page", page.toString());
			  		pageFragment.setArguments(bundle);
			  		return pageFragment;
		  		}

		  		public WizardPageFragment() {

		  		}
		  		
		  		
		  		@Override
		  		public void onCreate(Bundle savedInstanceState) {
		  			super.onCreate(savedInstanceState);
		  			
		  		}
		  		

		  		@Override
		  		public View onCreateView(LayoutInflater inflater, 
		  				ViewGroup container, Bundle savedInstanceState) {
		  			String pageNumber = getArguments().getString("page");
		  			// Only "0" selects the sign-up layout and "1" the login layout.
		  			int layoutId = 0; 
		  			if (pageNumber.equals("0"))  	
		  				{layoutId = R.layout.layout_login_signup;
		  				
		  				
		  				}	
		  			if (pageNumber.equals("1"))
		  			{
		  				layoutId = R.layout.layout_login_with_email;
		  		
		  			}
		  			 View rootView = inflater.inflate(layoutId, container, false);
		  			 // Page "0" wires the sign-up form, and the else branch wires the login form
		  			 // for any other page.
		  			 if (pageNumber.equals("0"))  
				  		{
	  		  			{
	  		  				
	  		  			txt_signup_name = (EditText)rootView.findViewById(R.id.txt_signup_name);
				  		txt_signup_email = (EditText)rootView.findViewById(R.id.txt_signup_email);
				  		txt_signup_username = (EditText)rootView.findViewById(R.id.txt_signup_username);
				  		txt_signup_password = (EditText)rootView.findViewById(R.id.txt_signup_password);
	  		  			}
				  	 	
				  		// The "already have an account" label may be absent from the layout, so it
				  		// is looked up before a listener is attached; a click moves the pager to
				  		// login.
				  		if (rootView.findViewById(R.id.lbl_already_have_account)!=null)
				  		{
				  		rootView.findViewById(R.id.lbl_already_have_account).setOnClickListener(new View.OnClickListener() {
					  		 	
					  		 	@Override
					  			public void onClick(View view) {
					  		 		
					  		 		pager.setCurrentItem(1);
					  		 		
					  			}
				  			});
				  		} 
				  		 // Tapping a field's row focuses its EditText. view.findViewById searches
				  		 // only the clicked row, so each EditText must sit inside its row.
				  		 rootView.findViewById(R.id.linearlayout_signup_name).setOnClickListener(new View.OnClickListener() {
				  		 	@Override
				  			public void onClick(View view) {
				  		 		focusEditText((EditText)view.findViewById(R.id.txt_signup_name),getActivity());
				  			}
			  			});
				  		 rootView.findViewById(R.id.linearlayout_signup_email_address).setOnClickListener(new View.OnClickListener() {
					  		 	@Override
					  			public void onClick(View view) {
					  		 		focusEditText((EditText)view.findViewById(R.id.txt_signup_email),getActivity());
						  		 	
					  			}
				  			});
				  		 rootView.findViewById(R.id.linearlayout_signup_password).setOnClickListener(new View.OnClickListener() {
						  		 	@Override
						  			public void onClick(View view) {
						  		 		focusEditText((EditText)view.findViewById(R.id.txt_signup_password),getActivity());
						  		 	}
					  			});
				  		 rootView.findViewById(R.id.linearlayout_signup_username).setOnClickListener(new View.OnClickListener() {
						  		 	@Override
						  			public void onClick(View view) {
						  		 		focusEditText((EditText)view.findViewById(R.id.txt_signup_username),getActivity());
							  		 	
						  			}
					  			});

				  		rootView.findViewById(R.id.lbl_signup_terms).setOnClickListener(new View.OnClickListener() {
					 		 	@Override
					 			public void onClick(View view) {
					 		 		
					 		 		showTerms(view,getActivity());
					 		 		
					 			}
				 			});
				  	 	
				  	 	// Cancel finishes the activity held in the static context field.
				  	 	rootView.findViewById(R.id.btn_signup_cancel).setOnClickListener(new View.OnClickListener() {
					 	 	
					 	 	@Override
					 			public void onClick(View view) {		
								((Activity)context).finish();
					 			}
				 			});
						 
				  	 	rootView.findViewById(R.id.btn_signup_submit).setOnClickListener(new View.OnClickListener() {
				  		 	
				  		 	@Override
				  			public void onClick(View view) {			
				  		 			onSignupButtonClick(view);
				  			}
			  			});
				  	 	
				  	 	
				  	 	// Pressing the Done key on the password field submits the form just as the
				  	 	// button does.
				  	 	txt_signup_password.setOnEditorActionListener(new TextView.OnEditorActionListener() 
				  	    {
				  	        @Override
				  	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
				  	        {
				  	            // 6 is EditorInfo.IME_ACTION_DONE. Returning false lets the
				  	            // keyboard's default Done handling go on after the submit.
				  	            if (actionId==6) 
				  	            {
				  	            	onSignupButtonClick(v);
				  	            }
				  	            return false;
				  	        }
				  	    });
				  	 	
				  			
		  				}else 
		  				{  	                   
		  		  			txt_login_email = (EditText)rootView.findViewById(R.id.txt_login_email);
		  		  			txt_login_password = (EditText)rootView.findViewById(R.id.txt_login_password);
		  		  			
		  		  			// The "create new account" label is optional in the layout; a click
		  		  			// moves the pager back to sign-up.
		  		  			if (rootView.findViewById(R.id.lbl_creat_new_account)!=null)
		  		  		  	 {
		  		  		  		rootView.findViewById(R.id.lbl_creat_new_account).setOnClickListener(new View.OnClickListener() {
		  		 
			  		  		 		@Override
			  		  		 		public void onClick(View view) {
						  		 		pager.setCurrentItem(0);
			  		  		 		}
			  		  		 		
			  		  			});
		  		  		  	 }
		  		  			
		  		  			rootView.findViewById(R.id.linearlayout_login_email_address).setOnClickListener(new View.OnClickListener() {
		  	  		  		 		@Override
		  	  		  		 		public void onClick(View view) {
		  	  		  		 			focusEditText((EditText)view.findViewById(R.id.txt_login_email),getActivity());
		  	  		  		 			
		  	  		  		 			}
		  	  		  			});
		  	  		  		 
		  	  		  		rootView.findViewById(R.id.linearlayout_login_password).setOnClickListener(new View.OnClickListener() {
	  		  		  		 		@Override
	  		  		  		 		public void onClick(View view) {
	  		  		  		 			focusEditText((EditText)view.findViewById(R.id.txt_login_password),getActivity());
	  		  		  		 			
	  		  		  		 		}
	  		  		  			});
		  		  		  	 	
		  	                rootView.findViewById(R.id.lbl_login_terms).setOnClickListener(new View.OnClickListener() {
		  			    		  	 	@Override
		  			    		  	 	public void onClick(View view) {			
		  			    		  	 		
		  			    		  	 		showTerms(view,getActivity());
		  			    		  	 		
		  			    		  	 	}
		  			    		  	 });
		  		  		  	  
		  		  		  	rootView.findViewById(R.id.btn_login_signin).setOnClickListener(new View.OnClickListener() {
		  			    		  	 	@Override
		  			    		  	 	public void onClick(View view) {			
		  			    		  	 			onLoginButtonClick(view);
		  			    		  	 	}
		  			    		  	 });
		  			    		  	 
		  			    		  	 
		  			    		  	rootView.findViewById(R.id.btn_login_forgot).setOnClickListener(new View.OnClickListener() {
	  	    		  	 	@Override
	  	    		  	 	public void onClick(View view) {		
	  	    		  	 		
	  	    		  	 	// "Forgot password" opens hostUrl + "/password/new" in whatever app
	  	    		  	 	// handles ACTION_VIEW, outside this activity.
	  	    		  	 	Intent intent = new Intent(Intent.ACTION_VIEW);
	  	    		  	 	intent.setData(Uri.parse(BridevelActivity.hostUrl + "/password/new"));
	  	    		  	 	startActivity(intent);	
	  	    		  	 	
	  	    		  	 		
	  	    		  	 	}
	  	    		  	 });
		  			    		  	 
		  			    		  	rootView.findViewById(R.id.btn_login_cancel).setOnClickListener(new View.OnClickListener() {
						 	 	
					 	 	@Override
					 			public void onClick(View view) {			
								((Activity)context).finish();
					 			}
				 			});
		  	  		 	 	
		  	  		 	 	// Done on the login password field calls the same handler as the
		  	  		 	 	// sign-in button.
		  	  		 	 	txt_login_password.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		  	  	    {
		  	  	        @Override
		  	  	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
		  	  	        {
		  	  	            if (actionId==6) 
		  	  	            {
		  	  	            		onLoginButtonClick(v);
		  	  	            }
		  	  	            return false;
		  	  	        }
		  	  	    });
		  	  		 	 	
		  				}
		  			
		  		  	return rootView;
		  		}
	  
		
	 }

	
	

}
