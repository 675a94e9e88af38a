/*
 * Handles Facebook app requests in three ways: it sends one through a web dialog, reads a received
 * one and acts on its data, and deletes one. Each method first checks for an open active session.
 * If there is none, it opens one with Session.openActiveSession, and once the callback reports it
 * open, the method calls itself again with the same arguments. The send dialog reports its result
 * with toasts, and reading a request switches activities. The read and delete callbacks set the
 * active session to null, so the next call in this fragment goes through the open-and-retry path.
 */
package com.bridevel.android.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.bridevel.android.BridevelActivity;
import com.bridevel.android.CampaignActivity;
import com.bridevel.android.constant.Utilities;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.widget.WebDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestInviteFragment extends Fragment {

	public String[] fbRequestId;
	private ProgressDialog progressDialog;
	private static final String TAG = "MainFragment";
	private UiLifecycleHelper uiHelper;
	private Button sendRequestButton;

	public void sendRequestDialog(String message, String data, final Activity activity) {
		final Bundle params = new Bundle();
		params.putString("message", message);
		params.putString("data", data);
		// These final copies let the anonymous session callback pass the same message, data and
		// activity back into this method on retry.
		final String final_message = message;
		final String final_data = data;
		final Activity final_activity = activity;
		try {
			if (Session.getActiveSession() != null && Session.getActiveSession().getState().isOpened()) {
				// The dialog is built and shown inside runOnUiThread, so sendRequestDialog can be
				// called from a session callback or any other thread.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						WebDialog requestsDialog = (
								new WebDialog.RequestsDialogBuilder(activity,
										Session.getActiveSession(),
										params))
										.setOnCompleteListener(new WebDialog.OnCompleteListener() {

											@Override
											public void onComplete(Bundle values,
													FacebookException error) {
												// Cancellation arrives as
												// FacebookOperationCanceledException. Every other
												// error gets the "Network Error" toast.
												if (error != null) {
													if (error instanceof FacebookOperationCanceledException) {
														Toast.makeText(getActivity()
																.getApplicationContext(), 
																"Request cancelled", 
																Toast.LENGTH_SHORT)
																.show();
													} else {
														Toast.makeText(getActivity()
																.getApplicationContext(), 
																"Network Error", 
																Toast.LENGTH_SHORT)
																.show();
													}
												} else {
													// If there is no error but also no "request" id, the
													// dialog closed without sending, so it gets the same
													// cancelled toast as an explicit cancel.
													final String requestId = values.getString("request");
													if (requestId != null) {
														Toast.makeText(getActivity()
																.getApplicationContext(),
																"Request sent",
																Toast.LENGTH_SHORT)
																.show();
													} else {
														Toast.makeText(getActivity()
																.getApplicationContext(), 
																"Request cancelled", 
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											}
										}).build();
						requestsDialog.show();
					}
				});
			} else {           
				Session.openActiveSession(activity, true, new Session.StatusCallback() {
					// callback when session changes state
					@Override
					public void call(Session session, SessionState state, Exception exception) {
						if (session.isOpened())  {
							sendRequestDialog(final_message, final_data, final_activity);
						} 
					}
				});
			}
		} catch (Exception e) {
			Log.d(TAG,"Some error happened");
			return;
		}
	}

	public void getRequestData(final String inRequestId, final Activity activity, final boolean deleteNotification) {
		if (Session.getActiveSession() != null && Session.getActiveSession().getState().isOpened()) {
			Request request = new Request(Session.getActiveSession(), 
					inRequestId,
					null, HttpMethod.GET, 
					new Request.Callback(){
				public void onCompleted(Response response) {  
					Session.setActiveSession(null);
					GraphObject graphObj = response.getGraphObject();
					FacebookRequestError error =response.getError();
					// On a Graph error the current activity is replaced with BridevelActivity, and
					// the request is left undeleted whatever deleteNotification says.
					if(error!=null ) {
						String errStr = "Something wrong with the session err: " + error.getErrorMessage();
						// On a Graph error the current activity is replaced with BridevelActivity.
						activity.finish();
						Intent i = new Intent(activity,BridevelActivity.class);
						startActivity(i);
					} else if (graphObj != null) {
						if (graphObj.getProperty("data") != null) {
							JSONObject jsonObj;
							try {
								// The data property must be JSON text with an "action" key. Only
								// "campaign_details" is acted on. Any other action, or JSON that
								// fails to parse, leaves the current screen and the request as
								// they are.
								jsonObj = new JSONObject((String) graphObj.getProperty("data"));
								final String action = jsonObj.getString("action");
								Log.d(TAG,"data: " + graphObj.getProperty("data"));
								if (action.equals("campaign_details")) {
									final String campaign_id = jsonObj.getString("campaign_id");
									final String campaign_title = jsonObj.getString("campaign_title");
									activity.finish();
									// CampaignActivity receives only the campaign id, under the
									// "id" extra. The title is read but not passed along.
									Intent i = new Intent(activity,CampaignActivity.class);
									i.putExtra("id", campaign_id);
									startActivity(i);
									// The request is deleted after the campaign screen has been
									// started, and only when the caller asked for deletion.
									if (deleteNotification)
										deleteRequest(inRequestId, activity);
								}
							} catch(JSONException e) {
							}
						} else {
							// A request with no data property opens nothing. It is still deleted
							// when deleteNotification is set.
							String errStr = "Error getting data from request info id: " + inRequestId;
							if (deleteNotification)
								deleteRequest(inRequestId, activity);
						}
					}
				}
			});
			// The request runs asynchronously, and onCompleted runs once Facebook replies.
			Request.executeBatchAsync(request);
		} else {       
			// No open session yet, so open one and retry
			Session.openActiveSession(activity, true, new Session.StatusCallback() {
			// callback when session changes state
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (session.isOpened())  { 
					final String bridevel_access_token= Utilities.getUserCookie(activity);
					// The retry also requires a stored Bridevel token. Without one, the session
					// opens but nothing else happens.
					if (bridevel_access_token != null)
						getRequestData(inRequestId, activity, deleteNotification);
			    }  
				}
			});
		}               
	}

		/**
		 * Sends a Graph DELETE for the request id. The response and its error are fetched but not
		 * acted on, so callers learn nothing about whether the delete succeeded.
		 */
		public void deleteRequest(final String inRequestId, final Activity activity) {
			
			if (Session.getActiveSession() != null && Session.getActiveSession().getState().isOpened()) {
			Request request = new Request(Session.getActiveSession(), 
					inRequestId,
					null, HttpMethod.DELETE, 
					new Request.Callback(){
				public void onCompleted(Response response) {  
					Session.setActiveSession(null);
					response.getGraphObject();
					response.getError();
				}
			});
			Request.executeBatchAsync(request);
			} else {                
				// No open session yet, so open one and retry
				Session.openActiveSession(activity, true, new Session.StatusCallback() {
					// callback when session changes state
					@Override
					public void call(Session session, SessionState state, Exception exception) {
						if (session.isOpened())  {  
							deleteRequest(inRequestId, activity);
						}
					}
				});
			}               

	}

}
