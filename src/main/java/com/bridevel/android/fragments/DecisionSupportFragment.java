/*
 * Shows one campaign page chosen by position from the host YesNoDecisionScreen, with a radio
 * button that records that campaign as the purchase decision. onActivityCreated loads the
 * campaign, fills the views and reads the stored token. The first click stores the campaign id on
 * the host and posts the campaign id, the host's purchase decision id and the token, and later
 * clicks send nothing. The host calls setChecked to set the button state and can replay the click.
 */
package com.bridevel.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bridevel.android.MyApplication;
import com.bridevel.android.R;
import com.bridevel.android.activities.YesNoDecisionScreen;
import com.bridevel.android.bean.CampaignMessage;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.imageloader.imgldr;

import java.util.HashMap;

import org.json.JSONObject;

public class DecisionSupportFragment extends Fragment {

	/**
	 * Stays -1 when the argument is missing, and then no campaign is loaded and the views stay
	 * empty.
	 */
	private int position;
	private TextView txtCampaignTitle, txtCampaignDescription;
	private ImageView imgCampaignImage;
	private RadioButton chkCampaign;
	private CampaignMessage campaignMessage;
	private imgldr imgLoader;
	private HashMap<String, String> decisionUpdateParams;
	private String token;
	private String decisionUpdateUrl;
	/**
	 * One-way latch per fragment instance, set by the first click and never cleared.
	 */
	private boolean isUpdate ;

	public static DecisionSupportFragment newInstance(int pos) {

		DecisionSupportFragment fragment = new DecisionSupportFragment();
		Bundle args = new Bundle();
		args.putInt("POSITION", pos);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		position = getArguments().getInt("POSITION", -1);
		imgLoader = new imgldr(getActivity());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		View parentView = inflater.inflate(
				R.layout.layout_decision_support_item, container, false);
		imgCampaignImage = (ImageView) parentView
				.findViewById(R.id.imgCampaignImage);
		chkCampaign = (RadioButton) parentView.findViewById(R.id.chkCampaign);
		txtCampaignTitle = (TextView) parentView
				.findViewById(R.id.txtCampaignTitle);
		txtCampaignDescription = (TextView) parentView
				.findViewById(R.id.txtCampaignDescription);

		return parentView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		decisionUpdateUrl = Utils.URL + Utils.PURCHASE_DECISION_UPDATE_URL;
		token = Utils.getSharedData(getActivity(), "token", "");

		if (position >= 0) {

			campaignMessage = ((YesNoDecisionScreen) getActivity())
					.getCampaignMessageAtPosition(position);

			txtCampaignTitle.setText(campaignMessage.campaignTitle);
			// The note is shown only when it is non-null and not the literal text "null" in any
			// case, and otherwise it is blank.
			txtCampaignDescription
					.setText(campaignMessage.campaignNote != null
							&& !campaignMessage.campaignNote
									.equalsIgnoreCase("null") ? campaignMessage.campaignNote
							: "");
			imgLoader.DisplayImage(campaignMessage.campaignImageUrl,
					imgCampaignImage);

			Log.e("DecisionSupportFragment", campaignMessage.campaignTitle);
		}

		chkCampaign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// only the first selection is sent to the server
				if( !isUpdate ){
					
					isUpdate = true;
					((YesNoDecisionScreen) getActivity()).selectedCampaignId = campaignMessage.campaignId;
					updatePurchaseDecisionToServer();
				}
			}
		});

	}

	private void updatePurchaseDecisionToServer() {

		String selectedPurchaseDecisionId = ((YesNoDecisionScreen) getActivity()).purchaseDecisionId;
		
		Log.e("DecisionSupportFragment", "update called: "+ selectedPurchaseDecisionId);
		
		// If the host has no decision id yet, nothing is sent, but the latch is already set, so a
		// later click does not retry.
		if ( selectedPurchaseDecisionId != null
				&& selectedPurchaseDecisionId.length() > 0 ) {

			decisionUpdateParams = new HashMap<>();
			decisionUpdateParams.put("campaign_id", campaignMessage.campaignId
					+ "");
			decisionUpdateParams.put("purchase_decision_id", selectedPurchaseDecisionId);
			decisionUpdateParams.put("token", token);

			Log.e("DecisionSupportFragment", "request: "+decisionUpdateUrl
					+ decisionUpdateParams);

			// Results are only logged, and neither the response nor the error changes the UI or
			// resets the latch.
			JsonObjectRequest sbumitRequest = new JsonObjectRequest(
					decisionUpdateUrl, new JSONObject( decisionUpdateParams ),
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {

							Log.i("DecisionSupportFragment", "DecicionSupport Update response: "+ response);
							
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

							Log.e("DecisionSupportFragment",
									"erro in updating decision support: " + error);
						}
					});

			((MyApplication) getActivity().getApplication())
					.addToRequestQueue(sbumitRequest, "updateDecision");
		}
	}

	public void setChecked(boolean b, boolean isUpdated ) {

		// callOnClick runs the click listener, which sends only while the latch is unset, and
		// setChecked alone does not trigger that listener.
		if(b && isUpdated )
			chkCampaign.callOnClick();
		chkCampaign.setChecked(b);
		Log.e("checkeditem", "" + campaignMessage.campaignId);
	}

}
