/*
 * Plain data holders for a campaign and, in the nested Comment class, a comment on it. Every
 * value, member_count included, is a string kept in a public field that is set directly or through
 * a constructor.
 */
package com.bridevel.android.Models;

public class Campaign {
    public String id;
    public String name;
    public String member_count;
    public String campaign_image;

    public Campaign() {
    }

    public Campaign(String id, String name, String member_count, String campaign_image) {
        this.id = id;
        this.name = name;
        this.member_count = member_count;
        this.campaign_image = campaign_image;
    }

    public static class Comment {

        public String comment_id;
        public String comment_content;
        public String parent_id;
        public String created_at;
        public String username;
        public String avatar_url;

        /**
         * The id and content arguments are stored as comment_id and comment_content, and the other
         * arguments keep their names.
         */
        public Comment(String id, String content, String parent_id, String created_at, String username, String avatar_url) {
            this.comment_id = id;
            this.comment_content = content;
            this.parent_id = parent_id;
            this.created_at = created_at;
            this.username = username;
            this.avatar_url = avatar_url;
        }
    }
}
