/*
 * Holds one people search result as four text fields set by the constructor; unlike MostAction, it
 * has a getter for follower_count.
 */
package com.bridevel.android.bean;

/**
 * A user found by a people search.
 */
public class SearchPeopleItem {

    String id;
    String username;
    String avatar_url;
    /**
     * Text; parse it before any comparison or arithmetic.
     */
    String follower_count;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getFollower_count() {
        return follower_count;
    }

    public SearchPeopleItem(String id, String username, String avatar_url, String follower_count) {
        this.id = id;
        this.username = username;
        this.avatar_url = avatar_url;
        this.follower_count = follower_count;
    }
}
