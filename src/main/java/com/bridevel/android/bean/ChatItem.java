/*
 * Holds one chat message as received: every field is text except i, and the constructor sets them
 * all. There are no setters.
 */
package com.bridevel.android.bean;

/**
 * A chat message; i is 1 for one's own message and 0 for the other user's.
 */
public class ChatItem {

    /**
     * id, sent_at, sender_id and sender_name are stored but have no getter.
     */
    String id;
    String content;
    String sent_at;
    String sender_id;
    String sender_name;
    String sender_img;
    int i;

    public String getContent() {
        return content;
    }

    public String getSender_img() {
        return sender_img;
    }

    public int getI() {
        return i;
    }

    public ChatItem(String id, String content, String sent_at, String sender_id, String sender_name, String sender_img, int i) {
        this.id = id;
        this.content = content;
        this.sent_at = sent_at;
        this.sender_id = sender_id;
        this.sender_name = sender_name;
        this.sender_img = sender_img;
        this.i = i;
    }
}
