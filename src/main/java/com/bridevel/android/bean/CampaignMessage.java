/*
 * Serializable holder of a campaign's id, image URL, title, message, note and target id, exposed
 * as public fields with no accessors.
 */
package com.bridevel.android.bean;

import java.io.Serializable;

public class CampaignMessage implements Serializable {

   public int campaignId;
   public String campaignImageUrl;
   public String campaignTitle;
   public String campaignMessage;
   public String campaignNote;
   public int campaignTargetId;
}
