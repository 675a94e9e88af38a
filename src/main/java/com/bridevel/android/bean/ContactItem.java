package com.bridevel.android.bean;

import com.bridevel.android.fragments.TabFragmentContacts.CONTACT_TYPE;
import java.io.Serializable;

/**
 * A device contact. email holds the phone number when the type is PHONE; delete is a flag counted when 1.
 */
public class ContactItem implements Serializable {

    String name;
    String email;
    String image;
    CONTACT_TYPE contactType;
    int delete;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getImage() {
        return image;
    }

    public CONTACT_TYPE getContactType() {
        return contactType;
    }

    public int getDelete() {
        return delete;
    }

    public ContactItem(String name, String email, String image, CONTACT_TYPE contactType, int delete) {
        this.name = name;
        this.email = email;
        this.image = image;
        this.contactType = contactType;
        this.delete = delete;
    }
}
