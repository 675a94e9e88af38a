/*
 * Holds one of the user's actions as eleven text fields, set by the constructor and read through
 * getters, with no setters.
 */
package com.bridevel.android.bean;

/**
 * One of the user's actions; fb, twitter, email and noti are "y" or "n", decision "1" or "-1".
 */
public class MyActionItem {

    String id;
    String price;
    String img;
    String title;
    String msg;
    String created_at;
    /**
     * Each of these four flags is text, so "y".equals(...) tests one; that gives false for null or
     * for any other value.
     */
    String fb;
    String twitter;
    String email;
    String noti;
    /**
     * Text, not a number: "1" and "-1" are compared with equals, and Integer.parseInt is needed
     * before any arithmetic.
     */
    String decision;

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getFb() {
        return fb;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getEmail() {
        return email;
    }

    public String getNoti() {
        return noti;
    }

    public String getDecision() {
        return decision;
    }

    /**
     * Eleven positional strings; swapping any two still compiles.
     */
    public MyActionItem(String id, String price, String img, String title, String msg, String created_at, String fb, String twitter, String email, String noti, String decision) {
        this.id = id;
        this.price = price;
        this.img = img;
        this.title = title;
        this.msg = msg;
        this.created_at = created_at;
        this.fb = fb;
        this.twitter = twitter;
        this.email = email;
        this.noti = noti;
        this.decision = decision;
    }
}
