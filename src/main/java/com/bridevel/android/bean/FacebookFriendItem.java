/*
 * Holds a Facebook friend built with the default constructor and filled in through a setter for
 * each field. followed starts false until setFollowed(true) is called.
 */
package com.bridevel.android.bean;

/**
 * A Facebook friend; followed is true once the user follows them in the app.
 */
public class FacebookFriendItem {

    String id;
    String name;
    String imageUrl;
    boolean followed;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }
}
