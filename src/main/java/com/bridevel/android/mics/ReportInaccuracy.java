/*
 * Lets the user flag wrong data about one item, identified by a flaggable type and id, and posts
 * each flag to the server. showReportInaccuracies opens a menu dialog. Its choices either post a
 * report at once (image) or open a full-screen correction dialog through showCorrecterDialog. In
 * that dialog, Campaign and CompanyOwnership input feeds an autocomplete search whose suggestion
 * rows submit a report when tapped, while Name input is submitted with a header done icon. Every
 * path ends in addReport, which posts to the flags endpoint and closes whichever of the two shared
 * dialog fields is open.
 */
package com.bridevel.android.mics;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridevel.android.BridevelActivity;
import com.bridevel.android.R;
import com.bridevel.android.constant.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class ReportInaccuracy {
	private String TAG = "ReportInaccuracy";
	private Activity activity;
	/**
	 * Menu dialog created by showReportInaccuracies; addReport dismisses it when it is set, so the
	 * Name and image choices, which do not dismiss it themselves, still close it after reporting.
	 */
	private Dialog dialog_settings;
	/**
	 * Full-screen correction dialog; addTextListener and searchCampaigns find their views through
	 * it, so it must be created by showCorrecterDialog before either runs.
	 */
	private Dialog dialog_add_campaign;
	/**
	 * Sent as flaggable_type with every report, and also as the reason type for Name and image
	 * reports.
	 */
	private String flaggable;
	private String flaggableId;
	
	public ReportInaccuracy(Activity activity, String flagabble, String flaggableId) {
		this.activity = activity;
		this.flaggable = flagabble;
		this.flaggableId = flaggableId;
	}
	
	/**
	 * Campaign and owner choices dismiss the menu before opening the correction dialog; the Name
	 * choice leaves it open behind the new dialog until addReport closes it.
	 */
	public void showReportInaccuracies() {
		dialog_settings = Utilities.ShowMenuDialog(activity, R.layout.layout_report_inaccuracies_settings_dialog);

		dialog_settings.findViewById(R.id.button_settings_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog_settings.dismiss();
			}
		});

		dialog_settings.findViewById(R.id.btn_wrong_campaign).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog_settings.dismiss();
				showCorrecterDialog("Campaign");
			}
		});

		dialog_settings.findViewById(R.id.btn_wrong_owner).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog_settings.dismiss();
				showCorrecterDialog("CompanyOwnership");
			}
		});
		
		dialog_settings.findViewById(R.id.btn_wrong_name).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showCorrecterDialog("Name");
			}
		});

		dialog_settings.findViewById(R.id.btn_wrong_image).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The image report skips the correction dialog and posts a fixed label as the
				// reason value. It passes flaggable as the type, so flag_reason_type is the
				// flaggable type on both branches of addReport.
				addReport("Incorect Image", flaggable);
			}
		});
	}
	
	/*
	 * Type is either Campaign, CompanyOwnership or Name
	 */
	private void showCorrecterDialog(final String type) {
		// Light theme without a title bar, combined with the screen-sized window set below, makes
		// the dialog act as a full page.
		dialog_add_campaign = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar);
		dialog_add_campaign.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_add_campaign.getWindow().setWindowAnimations(R.style.DialogAnimation);

		final LinearLayout layout_messages = (LinearLayout) ViewGroup.inflate(activity, R.layout.layout_report_inaccuracies_add_campaign, null);
		// The gear slot starts hidden; only the Name branch shows it, as a done button.
		layout_messages.findViewById(R.id.additional_header_gear_icon).setVisibility(View.INVISIBLE);
		
		layout_messages.findViewById(R.id.linearlayout_additional_header_back_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog_add_campaign.dismiss();
			}
		});

		dialog_add_campaign.setContentView(layout_messages);
		// Window attributes are set after setContentView and before show, so the dialog opens at
		// full screen width and height, anchored to the top.
		int[] size = Utilities.GetScreenDimensions(activity);
		dialog_add_campaign.getWindow().getAttributes().width = size[0];
		dialog_add_campaign.getWindow().getAttributes().height = size[1];
		dialog_add_campaign.getWindow().getAttributes().gravity = Gravity.TOP;
		dialog_add_campaign.show();
		
		// Campaign and CompanyOwnership get live autocomplete through addTextListener. Name gets
		// no listener and is submitted by the done icon instead. Any other type shows the layout
		// with its default texts and no way to submit.
		if (type.equals("Campaign")) {
			((EditText) layout_messages.findViewById(R.id.txt_missing_campaign)).setHint("Type in name of the missing campaign");
			((TextView) layout_messages.findViewById(R.id.txt_additional_header_page_title)).setText("Missing Campaign Conflict");
			addTextListener(type);
		} else if (type.equals("CompanyOwnership")) {
			((EditText) layout_messages.findViewById(R.id.txt_missing_campaign)).setHint("Type in name of the company");
			((TextView) layout_messages.findViewById(R.id.txt_additional_header_page_title)).setText("Add Correct Owner");
			addTextListener(type);
		} else if (type.equals("Name")) {
			((EditText) layout_messages.findViewById(R.id.txt_missing_campaign)).setHint("Type in name of the company");
			((TextView) layout_messages.findViewById(R.id.txt_additional_header_page_title)).setText("Add Correct Owner");
			
			LinearLayout additional_header_gear_icon = (LinearLayout) layout_messages.findViewById(R.id.additional_header_gear_icon);
			additional_header_gear_icon.setVisibility(View.VISIBLE);
			additional_header_gear_icon.setBackgroundResource(R.drawable.done_comment);
			// View.setBackground does not exist on older Android versions, where calling it throws
			// NoSuchMethodError, so the catch falls back to setBackgroundDrawable.
			try {
				layout_messages.findViewById(R.id.img_header_gear_icon).setBackground(activity.getResources().getDrawable(R.drawable.done_comment));
			} catch (NoSuchMethodError ex) {
				layout_messages.findViewById(R.id.img_header_gear_icon).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.done_comment));
			}
			additional_header_gear_icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// An empty field is ignored; otherwise the typed text itself becomes the
					// reason value.
					if (((EditText) layout_messages.findViewById(R.id.txt_missing_campaign)).getText().length() > 0) {
						addReport(((EditText) layout_messages.findViewById(R.id.txt_missing_campaign)).getText().toString(), type);
					}
				}
			});
			
		}
		
		
	}
	
	/**
	 * Each keystroke triggers a search with the whole current text, not just the changed part.
	 */
	private void addTextListener(final String type) {
		final EditText txt_missing_campaign = (EditText) dialog_add_campaign.findViewById(R.id.txt_missing_campaign);
		txt_missing_campaign.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			    Log.d(TAG, "Text changed to: " + txt_missing_campaign.getText());
			    searchCampaigns(txt_missing_campaign.getText().toString(), type);
			}
			@Override
			public void afterTextChanged(Editable arg0) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
		});
	}
	
	private void searchCampaigns(final String text, final String type) {
		// Only text longer than two characters is searched: "ab" sends nothing, while "abc" posts
		// term=abc.
		if (text.length() > 2) {
			final LinearLayout linearlayout_autosuggest_missing_campaign = (LinearLayout) dialog_add_campaign.findViewById(R.id.linearlayout_autosuggest_missing_campaign);
			
			// The URL stays empty for types other than Campaign and CompanyOwnership; only those
			// two types attach this listener.
			String url = "";
			if (type.equals("Campaign")) {
				url = Utilities.AddUserToken(BridevelActivity.hostUrl + "/autocomplete/" + "campaign", activity);	
			} else if (type.equals("CompanyOwnership")) {
				url = Utilities.AddUserToken(BridevelActivity.hostUrl + "/autocomplete/" + "company", activity);
			}
			
			
			List<NameValuePair> params = new ArrayList<NameValuePair>(1);    
			params.add(new BasicNameValuePair("term", text));
			
			Utilities.postData(url, params, new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					Bundle data = msg.getData();
					// An empty error string means success; any other value is shown to the user in
					// an error dialog instead of suggestions.
					if (data.getString("error").length() == 0) {
						final String campaignJsonString = data.getString("data");
						Log.d(TAG, "Got campaignJson: " + campaignJsonString);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A reply for a term that no longer matches the field is ignored. Old rows
								// are cleared first, so each response replaces the list instead of appending to it.
								EditText field = (EditText) dialog_add_campaign.findViewById(R.id.txt_missing_campaign);
								if (!field.getText().toString().equals(text))
									return;
								linearlayout_autosuggest_missing_campaign.removeAllViews();
								try {
									JSONArray jsonCampaigns = new JSONArray(campaignJsonString);
									// Each array element must hold a name and an id. The name is
									// shown in the row, and the id becomes the reason value when
									// the row is tapped. A JSONException ends the loop and keeps
									// the rows already added.
									for (int i = 0; i < jsonCampaigns.length(); i++) {
										LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.layout_list_search_results, null);
										layout.findViewById(R.id.img_search_result_arrow).setVisibility(View.GONE);
										
										layout.findViewById(R.id.search_result_icon).setBackgroundResource(R.drawable.campaign_new);
										((TextView) layout.findViewById(R.id.search_result_title)).setText(jsonCampaigns.getJSONObject(i).getString("name"));
										
										final String campaignId = jsonCampaigns.getJSONObject(i).getString("id");
										layout.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View arg0) {
												addReport(campaignId, type);	
											}
										});
										
										linearlayout_autosuggest_missing_campaign.addView(layout);
									}
								} catch (JSONException e) { }
							}
						});
					} else {
						Utilities.ShowErrorMessage("Error", "Error getting suggestions ex: " + data.getString("error"), activity);
					}
					return false;
				}
			}));
			
		}
	}
	
	/**
	 * reasonValue is typed text, a suggestion id, or the image label, depending on the caller.
	 */
	private void addReport(String reasonValue, final String type) {
		if(dialog_settings != null)
			dialog_settings.dismiss();
		final ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle("");
		progressDialog.setMessage("Reporting");
		progressDialog.setIndeterminate(true);
		// The non-cancelable progress dialog blocks input until the server callback dismisses it,
		// on success or on error.
		progressDialog.setCancelable(false);
		progressDialog.show();

		String url = Utilities.AddUserToken(BridevelActivity.hostUrl + "/api/v2" + "/flags/add", activity);
		List<NameValuePair> params = new ArrayList<NameValuePair>(4);    
		params.add(new BasicNameValuePair("flaggable_type", flaggable));
		params.add(new BasicNameValuePair("flaggable_id", flaggableId));
		
		// Name reports send the flaggable type as the reason type; Campaign and CompanyOwnership
		// reports send their own type.
		if (type.equals("Name")) {
			params.add(new BasicNameValuePair("flag_reason_type", flaggable));
		} else {
			params.add(new BasicNameValuePair("flag_reason_type", type));
		}
		params.add(new BasicNameValuePair("flag_reason_value", reasonValue));
		Utilities.postData(url, params, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Bundle data = msg.getData();
				progressDialog.dismiss();
				if(data.getString("error").length() == 0) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast toast = Toast.makeText(activity, "Reported Successfuly!", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 150);
							toast.show();
						}
					});
					// The correction dialog is null when only the image report was used, since
					// showCorrecterDialog never ran.
					if(dialog_add_campaign != null)
						dialog_add_campaign.dismiss();
				} else {
					Utilities.ShowErrorMessage("Error", "Could not submit the error", activity);
				}
				return false;
			}
		}));
	}
	
	
}
