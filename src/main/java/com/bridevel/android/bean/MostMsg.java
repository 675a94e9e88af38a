package com.bridevel.android.bean;

/**
 * A leaderboard entry for messages sent. Same fields as MostAction.
 */
public class MostMsg extends MostAction {

    public MostMsg(String id, String username, String avatar_url, String follower_count, String achievement) {
        super(id, username, avatar_url, follower_count, achievement);
    }
}
