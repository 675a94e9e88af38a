/*
 * Holds one leaderboard row as text fields set by the constructor. MostDollar and MostMsg extend
 * it without adding fields, so the boards differ only in class.
 */
package com.bridevel.android.bean;

/**
 * A leaderboard entry; achievement is the text shown for the user.
 */
public class MostAction {

    String id;
    String username;
    String avatar_url;
    /**
     * Stored but has no getter, so only code in this package can read it.
     */
    String follower_count;
    String achievement;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getAchievement() {
        return achievement;
    }

    public MostAction(String id, String username, String avatar_url, String follower_count, String achievement) {
        this.id = id;
        this.username = username;
        this.avatar_url = avatar_url;
        this.follower_count = follower_count;
        this.achievement = achievement;
    }
}
