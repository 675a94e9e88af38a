/*
 * Plain data holder for one action entry: string fields for its ids, user, task, creation time,
 * company, info, image, three logo slots and campaign id, plus like and unlike counts. The
 * constructor fills every field in one call. The accessors read or replace single fields without
 * checks, so null strings and any int values are stored as given.
 */
package com.bridevel.android.bean;

public class ActionItem {

    /**
     * Fields have package access, so classes in the same package can change them without going
     * through the setters.
     */
    String Id;
    String User;
    String Task;
    String UserId;
    String Created;
    String Company;
    String Info;
    String Img;
    String Logo;
    String Logo1;
    String Logo2;
    String cmpid;
    /**
     * The two counts are independent ints; nothing keeps them non-negative or links one to the
     * other.
     */
    int like;
    int unlike;

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getUnlike() {
        return unlike;
    }

    public void setUnlike(int unlike) {
        this.unlike = unlike;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getUser() {
        return User;
    }

    public void setUser(String user) {
        User = user;
    }

    public String getTask() {
        return Task;
    }

    public void setTask(String task) {
        Task = task;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getCreated() {
        return Created;
    }

    public void setCreated(String created) {
        Created = created;
    }

    public String getCompany() {
        return Company;
    }

    public void setCompany(String company) {
        Company = company;
    }

    public String getInfo() {
        return Info;
    }

    public void setInfo(String info) {
        Info = info;
    }

    public String getImg() {
        return Img;
    }

    public void setImg(String img) {
        Img = img;
    }

    public String getLogo() {
        return Logo;
    }

    public void setLogo(String logo) {
        Logo = logo;
    }

    public String getLogo1() {
        return Logo1;
    }

    public void setLogo1(String logo1) {
        Logo1 = logo1;
    }

    public String getLogo2() {
        return Logo2;
    }

    public void setLogo2(String logo2) {
        Logo2 = logo2;
    }

    public String getCmpid() {
        return cmpid;
    }

    public void setCmpid(String cmpid) {
        this.cmpid = cmpid;
    }

    /**
     * Twelve String parameters come first, in field order; a swapped pair still compiles, so
     * callers must keep this exact order.
     */
    public ActionItem(String id, String user, String task, String userId, String created, String company, String info, String img, String logo, String logo1, String logo2, String cmpid, int like, int unlike) {
        Id = id;
        User = user;
        Task = task;
        UserId = userId;
        Created = created;
        Company = company;
        Info = info;
        Img = img;
        Logo = logo;
        Logo1 = logo1;
        Logo2 = logo2;
        this.cmpid = cmpid;
        this.like = like;
        this.unlike = unlike;
    }
}
