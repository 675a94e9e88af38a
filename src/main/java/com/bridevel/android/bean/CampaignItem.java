/*
 * Plain data holder for one campaign's details: identity, title, image URL, goal and description,
 * creator info, counts, landmark values, one organizer update and a dominant image colour. Every
 * value, the counts included, is kept as a String. The constructor sets all of them in one call.
 * Getters and setters only read or replace a single field with no validation, so nulls, empty
 * strings and non-numeric counts pass through unchanged.
 */
package com.bridevel.android.bean;

/**
 * No no-argument constructor is declared, so each instance must be built with all 24 values at
 * once.
 */
public class CampaignItem {

    //campaign details

    String id;
    /**
     * Fields have package access, so classes in this package may also set them directly, bypassing
     * the setters.
     */
    String title;

    /**
     * Stored as given with no URL check; any loading code must cope with null or empty values.
     */
    String campaign_image_url;
    String goal;
    String about;
    /**
     * Counts are text rather than numbers; code doing arithmetic or comparison must parse them and
     * handle null or non-numeric text itself.
     */
    String member_count;
    /**
     * The creation time is kept as an unparsed string, so any date handling must parse it first.
     */
    String created_at;
    /**
     * The creator's id, username and avatar URL are copied into this item as three flat fields
     * rather than held in a separate user object.
     */
    String created_by_id;
    String created_by_username;
    String created_by_avatar_url;
    String custom_updates_content;
    String email_updates;

    /**
     * Like member_count, these two counts are plain strings that may be null or empty, parsed only
     * by whoever reads them.
     */
    String targets_count;
    String comments_count;
    String spent_in_support;
    /**
     * The three landmark values are plain strings with no numeric type or range check.
     */
    String joins_landmark;
    String companies_contacted_landmark;
    String targets_landmark;
    /**
     * Only a single organizer update fits: its id, user id, username, avatar URL and content are
     * flattened into these five fields.
     */
    String organizer_updates_id;
    String organizer_updates_user_id;
    String organizer_updates_username;
    String organizer_updates_avatar_url;
    String organizer_updates_content;
    /**
     * Held as a string with no format check; the getter and setter keep the same domainant
     * spelling.
     */
    String domainant_image_color;

    public String getId() {
        return id;
    }

    /**
     * Setters replace the value outright with no change tracking, so any view showing the old
     * value must be refreshed separately.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCampaign_image_url() {
        return campaign_image_url;
    }

    public void setCampaign_image_url(String campaign_image_url) {
        this.campaign_image_url = campaign_image_url;
    }

    public String getGoal() {
        return goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getMember_count() {
        return member_count;
    }

    public void setMember_count(String member_count) {
        this.member_count = member_count;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCreated_by_id() {
        return created_by_id;
    }

    public void setCreated_by_id(String created_by_id) {
        this.created_by_id = created_by_id;
    }

    public String getCreated_by_username() {
        return created_by_username;
    }

    public void setCreated_by_username(String created_by_username) {
        this.created_by_username = created_by_username;
    }

    public String getCreated_by_avatar_url() {
        return created_by_avatar_url;
    }

    public void setCreated_by_avatar_url(String created_by_avatar_url) {
        this.created_by_avatar_url = created_by_avatar_url;
    }

    public String getCustom_updates_content() {
        return custom_updates_content;
    }

    public void setCustom_updates_content(String custom_updates_content) {
        this.custom_updates_content = custom_updates_content;
    }

    public String getEmail_updates() {
        return email_updates;
    }

    public void setEmail_updates(String email_updates) {
        this.email_updates = email_updates;
    }

    public String getTargets_count() {
        return targets_count;
    }

    public void setTargets_count(String targets_count) {
        this.targets_count = targets_count;
    }

    public String getComments_count() {
        return comments_count;
    }

    public void setComments_count(String comments_count) {
        this.comments_count = comments_count;
    }

    public String getSpent_in_support() {
        return spent_in_support;
    }

    public void setSpent_in_support(String spent_in_support) {
        this.spent_in_support = spent_in_support;
    }

    public String getJoins_landmark() {
        return joins_landmark;
    }

    public void setJoins_landmark(String joins_landmark) {
        this.joins_landmark = joins_landmark;
    }

    public String getCompanies_contacted_landmark() {
        return companies_contacted_landmark;
    }

    public void setCompanies_contacted_landmark(String companies_contacted_landmark) {
        this.companies_contacted_landmark = companies_contacted_landmark;
    }

    public String getTargets_landmark() {
        return targets_landmark;
    }

    public void setTargets_landmark(String targets_landmark) {
        this.targets_landmark = targets_landmark;
    }

    public String getOrganizer_updates_id() {
        return organizer_updates_id;
    }

    public void setOrganizer_updates_id(String organizer_updates_id) {
        this.organizer_updates_id = organizer_updates_id;
    }

    public String getOrganizer_updates_user_id() {
        return organizer_updates_user_id;
    }

    public void setOrganizer_updates_user_id(String organizer_updates_user_id) {
        this.organizer_updates_user_id = organizer_updates_user_id;
    }

    public String getOrganizer_updates_username() {
        return organizer_updates_username;
    }

    public void setOrganizer_updates_username(String organizer_updates_username) {
        this.organizer_updates_username = organizer_updates_username;
    }

    public String getOrganizer_updates_avatar_url() {
        return organizer_updates_avatar_url;
    }

    public void setOrganizer_updates_avatar_url(String organizer_updates_avatar_url) {
        this.organizer_updates_avatar_url = organizer_updates_avatar_url;
    }

    public String getOrganizer_updates_content() {
        return organizer_updates_content;
    }

    public void setOrganizer_updates_content(String organizer_updates_content) {
        this.organizer_updates_content = organizer_updates_content;
    }

    public String getDomainant_image_color() {
        return domainant_image_color;
    }

    public void setDomainant_image_color(String domainant_image_color) {
        this.domainant_image_color = domainant_image_color;
    }

    /**
     * Takes all 24 values as Strings in field declaration order; a swapped pair of arguments still
     * compiles, so callers must match this order exactly.
     */
    public CampaignItem(String id, String title, String campaign_image_url, String goal, String about, String member_count, String created_at, String created_by_id, String created_by_username, String created_by_avatar_url, String custom_updates_content, String email_updates, String targets_count, String comments_count, String spent_in_support, String joins_landmark, String companies_contacted_landmark, String targets_landmark, String organizer_updates_id, String organizer_updates_user_id, String organizer_updates_username, String organizer_updates_avatar_url, String organizer_updates_content, String domainant_image_color) {

        this.id = id;
        this.title = title;
        this.campaign_image_url = campaign_image_url;
        this.goal = goal;
        this.about = about;
        this.member_count = member_count;
        this.created_at = created_at;
        this.created_by_id = created_by_id;
        this.created_by_username = created_by_username;
        this.created_by_avatar_url = created_by_avatar_url;
        this.custom_updates_content = custom_updates_content;
        this.email_updates = email_updates;
        this.targets_count = targets_count;
        this.comments_count = comments_count;
        this.spent_in_support = spent_in_support;
        this.joins_landmark = joins_landmark;
        this.companies_contacted_landmark = companies_contacted_landmark;
        this.targets_landmark = targets_landmark;
        this.organizer_updates_id = organizer_updates_id;
        this.organizer_updates_user_id = organizer_updates_user_id;
        this.organizer_updates_username = organizer_updates_username;
        this.organizer_updates_avatar_url = organizer_updates_avatar_url;
        this.organizer_updates_content = organizer_updates_content;
        this.domainant_image_color = domainant_image_color;
    }
}
