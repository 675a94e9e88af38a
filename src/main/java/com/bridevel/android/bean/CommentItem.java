/*
 * Holds one comment as text fields set by the constructor. Only the like count and the liked flag
 * have setters, so those two can be changed in place while the rest stay as constructed.
 */
package com.bridevel.android.bean;

/**
 * A comment; createdat is epoch text and user_has_liked is "true", "false" or "null".
 */
public class CommentItem {

    String id;
    String content;
    String createdat;
    /**
     * Stored but has no getter.
     */
    String user_id;
    String userName;
    String img;
    /**
     * Kept as text, so a caller changing it writes back a string, for example "4" after parsing
     * and incrementing "3".
     */
    String likeCount;
    /**
     * A three-way text value, not a boolean: compare it with equals, since "null" here is a string
     * and is not a Java null.
     */
    String user_has_liked;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedat() {
        return createdat;
    }

    public String getUserName() {
        return userName;
    }

    public String getImg() {
        return img;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getUser_has_liked() {
        return user_has_liked;
    }

    public void setUser_has_liked(String user_has_liked) {
        this.user_has_liked = user_has_liked;
    }

    public CommentItem(String id, String content, String createdat, String user_id, String userName, String img, String likeCount, String user_has_liked) {
        this.id = id;
        this.content = content;
        this.createdat = createdat;
        this.user_id = user_id;
        this.userName = userName;
        this.img = img;
        this.likeCount = likeCount;
        this.user_has_liked = user_has_liked;
    }
}
