package com.bridevel.android.bean;

/**
 * A user in a follower list; is_logged_in_user_following is "true", "false" or "no".
 */
public class FollowersItem {

    String id;
    String username;
    String avatar_url;
    String is_logged_in_user_following;
    /** The user the row opens; null when it is id (a follow request's row has the request's id). */
    String user_id;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getUser_id() {
        return user_id != null ? user_id : id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getIs_logged_in_user_following() {
        return is_logged_in_user_following;
    }

    public void setIs_logged_in_user_following(String is_logged_in_user_following) {
        this.is_logged_in_user_following = is_logged_in_user_following;
    }

    public FollowersItem(String id, String username, String avatar_url, String is_logged_in_user_following) {
        this.id = id;
        this.username = username;
        this.avatar_url = avatar_url;
        this.is_logged_in_user_following = is_logged_in_user_following;
    }
}
