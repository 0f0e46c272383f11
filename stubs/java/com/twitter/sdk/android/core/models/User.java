package com.twitter.sdk.android.core.models;

/** Stand-in for Twitter Kit's user model (not served): the fields of an account that calls answer. */
public class User {
    public long id;
    public String screenName;
    public String name;
    public boolean following;
}
