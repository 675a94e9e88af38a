package com.bridevel.android.bean;

import java.io.Serializable;

/**
 * Which contact channels a company has, and which the user has authenticated. Public fields, as
 * the callers set and read them directly.
 */
public class ContactInfo implements Serializable {

   public boolean hasEmail;
   public boolean hasFacebook;
   public boolean hasTwitter;
   public boolean hasUserAuthenticatedTwitter;
   public boolean isHasUserAuthenticatedFacebook;
}
