// Stand-in for Twitter Kit's core.models.User.
package com.twitter.sdk.android.core.models;

public class User {
    public String name;
    public String profileImageUrl;
    public String email;
}
