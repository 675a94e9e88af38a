/*
 * Holds one people-talk post as ten text fields plus two int vote marks, all set by the
 * constructor. like_count, like and dislike then have setters, so a vote can be shown in place
 * without rebuilding the post. The other fields stay as constructed.
 */
package com.bridevel.android.bean;

/**
 * A people-talk post; like and dislike mark the user's own vote.
 */
public class PplTalkItem {

    String id;
    String content;
    String parent_id;
    String created_at;
    String user_id;
    String username;
    String avtar_url;
    /**
     * Text, so a caller updating it writes back a string, for example "6" after parsing "5" and
     * adding one.
     */
    String like_count;
    /**
     * Stored but has no getter.
     */
    String logged_in_user_vote;
    String reply_count;
    /**
     * Two separate ints, each set on its own; nothing here ties one to the other.
     */
    int like;
    int dislike;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    public String getAvtar_url() {
        return avtar_url;
    }

    public String getLike_count() {
        return like_count;
    }

    public void setLike_count(String like_count) {
        this.like_count = like_count;
    }

    public String getReply_count() {
        return reply_count;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getDislike() {
        return dislike;
    }

    public void setDislike(int dislike) {
        this.dislike = dislike;
    }

    /**
     * Twelve arguments: ten strings in field order, then like and dislike as ints.
     */
    public PplTalkItem(String id, String content, String parent_id, String created_at, String user_id, String username, String avtar_url, String like_count, String logged_in_user_vote, String reply_count, int like, int dislike) {
        this.id = id;
        this.content = content;
        this.parent_id = parent_id;
        this.created_at = created_at;
        this.user_id = user_id;
        this.username = username;
        this.avtar_url = avtar_url;
        this.like_count = like_count;
        this.logged_in_user_vote = logged_in_user_vote;
        this.reply_count = reply_count;
        this.like = like;
        this.dislike = dislike;
    }
}
