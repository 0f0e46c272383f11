package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's signed-in session (Twitter Kit is served by no registry): the user's
 * id and screen name, and the token that signs his calls.
 */
public class TwitterSession {
    private final String authToken;
    private final long userId;
    private final String userName;

    public TwitterSession(String authToken, long userId, String userName) {
        this.authToken = authToken;
        this.userId = userId;
        this.userName = userName;
    }

    public String getAuthToken() {
        return authToken;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
