/*
 * Holds a campaign shown beside a product as text fields set by the constructor. avoidOrSupport is
 * the only field with a setter, and it is an int rather than text.
 */
package com.bridevel.android.bean;

/**
 * A campaign shown beside a product. avoidOrSupport is not in the constructor and stays 0 until set.
 */
public class ProductCampItem {

    String id;
    String title;
    String campaign_image_url;
    String campaign_category_name;
    /**
     * Both colours are kept as the given text, so they must be parsed, for example with
     * Color.parseColor, before they can be drawn.
     */
    String campaign_category_color;
    String domainant_image_color;
    int avoidOrSupport;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCampaign_image_url() {
        return campaign_image_url;
    }

    public String getCampaign_category_name() {
        return campaign_category_name;
    }

    public String getCampaign_category_color() {
        return campaign_category_color;
    }

    public String getDomainant_image_color() {
        return domainant_image_color;
    }

    public int getAvoidOrSupport() {
        return avoidOrSupport;
    }

    /**
     * Any int is stored without a check.
     */
    public void setAvoidOrSupport(int avoidOrSupport) {
        this.avoidOrSupport = avoidOrSupport;
    }

    /**
     * Six strings; it does not take avoidOrSupport, so setAvoidOrSupport must follow to give it a
     * value other than Java's default zero.
     */
    public ProductCampItem(String id, String title, String campaign_image_url, String campaign_category_name, String campaign_category_color, String domainant_image_color) {
        this.id = id;
        this.title = title;
        this.campaign_image_url = campaign_image_url;
        this.campaign_category_name = campaign_category_name;
        this.campaign_category_color = campaign_category_color;
        this.domainant_image_color = domainant_image_color;
    }
}
