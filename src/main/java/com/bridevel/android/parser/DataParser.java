/*
 * Turns server and Facebook JSON into bean lists. parseCampaignMessages maps each object in an
 * array to a CampaignMessage, and parseFacebookFriends reads a friends response whose "data" array
 * holds objects with an id, a name and a nested picture URL.
 */
package com.bridevel.android.parser;

import com.bridevel.android.bean.CampaignMessage;
import com.bridevel.android.bean.FacebookFriendItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataParser {
	/**
	 * A null array yields an empty list. Missing keys become "" for strings and 0 for ints through
	 * optString and optInt, while an entry that is not an object makes getJSONObject throw
	 * JSONException.
	 */
	public static ArrayList<CampaignMessage> parseCampaignMessages(JSONArray dataArray) throws JSONException {
		ArrayList<CampaignMessage> campaignMessagesList = new ArrayList<CampaignMessage>();
		if(dataArray != null){
			for(int i = 0; i< dataArray.length(); i++){
				JSONObject dataObject = dataArray.getJSONObject(i);
				CampaignMessage campaignMessage = new CampaignMessage();
				campaignMessage.campaignImageUrl = dataObject.optString("campaign_image_url");
				campaignMessage.campaignNote = dataObject.optString("campaign_note");
				campaignMessage.campaignTargetId = dataObject.optInt("campaign_target_id");
				campaignMessage.campaignId = dataObject.optInt("campaign_id");
				campaignMessage.campaignTitle = dataObject.optString("campaign_title");
				campaignMessage.campaignMessage = dataObject.optString("campaign_message");
				campaignMessagesList.add(campaignMessage);
			}
		}
		return campaignMessagesList;
	}
	
	public static ArrayList<FacebookFriendItem> parseFacebookFriends(JSONObject jsonObject) {
		ArrayList<FacebookFriendItem> facebookFriendsList = new ArrayList<FacebookFriendItem>();
		// The response needs a "data" array, and each entry needs a picture.data.url chain;
		// {"data":[{"id":"7","name":"A","picture":{"data":{"url":"p"}}}]} yields one item with id
		// "7", name "A" and image URL "p".
		JSONArray friendsArr = jsonObject.optJSONArray("data");
		
		for (int i = 0 ; i < friendsArr.length() ; i++) {
			JSONObject friendsObj = friendsArr.optJSONObject(i);
			FacebookFriendItem facebookFriendItem = new FacebookFriendItem();
			facebookFriendItem.setId(friendsObj.optString("id"));
			facebookFriendItem.setName(friendsObj.optString("name"));
			facebookFriendItem.setId(friendsObj.optString("id"));
			String imageUrl = friendsObj.optJSONObject("picture").optJSONObject("data").optString("url");
			facebookFriendItem.setImageUrl(imageUrl);
			facebookFriendsList.add(facebookFriendItem);
		}
		return facebookFriendsList;
	}
}
