/*
 * Holds one inbox conversation as text fields set by the constructor. Every field except sender_id
 * has a getter.
 */
package com.bridevel.android.bean;

/**
 * A conversation in the inbox; read is "true" or "false".
 */
public class MessageItem {

    String id;
    String sender_id;
    String sender_name;
    String sender_img;
    String content;
    String send_at;
    /**
     * A string, not a boolean: "true".equals(getRead()) tests it and also gives false when the
     * value is null.
     */
    String read;

    public String getId() {
        return id;
    }

    public String getSender_name() {
        return sender_name;
    }

    public String getSender_img() {
        return sender_img;
    }

    public String getContent() {
        return content;
    }

    public String getSend_at() {
        return send_at;
    }

    public String getRead() {
        return read;
    }

    public MessageItem(String id, String sender_id, String sender_name, String sender_img, String content, String send_at, String read) {
        this.id = id;
        this.sender_id = sender_id;
        this.sender_name = sender_name;
        this.sender_img = sender_img;
        this.content = content;
        this.send_at = send_at;
        this.read = read;
    }
}
