/*
 * Holds one conflicting campaign as text fields set by the constructor, with no setters.
 */
package com.bridevel.android.bean;

/**
 * A campaign in conflict with a choice. The source field keeps the callers' spelling.
 */
public class ConflictItem {

    String id;
    String campaign_id;
    String campaign_image_url;
    String campaign_title;
    String campaign_note;
    String capaign_source;
    /**
     * id and avoid_or_support are stored but have no getter.
     */
    String avoid_or_support;

    public String getCampaign_id() {
        return campaign_id;
    }

    public String getCampaign_image_url() {
        return campaign_image_url;
    }

    public String getCampaign_title() {
        return campaign_title;
    }

    public String getCampaign_note() {
        return campaign_note;
    }

    public String getCapaign_source() {
        return capaign_source;
    }

    /**
     * All seven arguments are strings, so swapping two of them, such as title and note, still
     * compiles but shows the wrong text.
     */
    public ConflictItem(String id, String campaign_id, String campaign_image_url, String campaign_title, String campaign_note, String capaign_source, String avoid_or_support) {
        this.id = id;
        this.campaign_id = campaign_id;
        this.campaign_image_url = campaign_image_url;
        this.campaign_title = campaign_title;
        this.campaign_note = campaign_note;
        this.capaign_source = capaign_source;
        this.avoid_or_support = avoid_or_support;
    }
}
