/*
 * Holds a company's id, name and first root company's name as text. Being Serializable, it can be
 * put in an Intent or Bundle extra. The no-argument constructor plus the setters builds one field
 * by field, which leaves roots_name null because it has no setter.
 */
package com.bridevel.android.bean;

import java.io.Serializable;

/**
 * A company; roots_name is the name of its first root company.
 */
public class CompanyItem implements Serializable {

    String cmp_id;
    String cmp_name;
    String roots_name;

    public String getCmp_id() {
        return cmp_id;
    }

    public void setCmp_id(String cmp_id) {
        this.cmp_id = cmp_id;
    }

    public String getCmp_name() {
        return cmp_name;
    }

    public void setCmp_name(String cmp_name) {
        this.cmp_name = cmp_name;
    }

    public String getRoots_name() {
        return roots_name;
    }

    public CompanyItem() {
    }

    public CompanyItem(String cmp_id, String cmp_name, String roots_name) {
        this.cmp_id = cmp_id;
        this.cmp_name = cmp_name;
        this.roots_name = roots_name;
    }
}
