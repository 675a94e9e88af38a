package com.bridevel.android.bean;

/**
 * A leaderboard entry for money diverted. Same fields as MostAction.
 */
public class MostDollar extends MostAction {

    public MostDollar(String id, String username, String avatar_url, String follower_count, String achievement) {
        super(id, username, avatar_url, follower_count, achievement);
    }
}
