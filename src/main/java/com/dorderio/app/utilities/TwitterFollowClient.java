/*
 * Pairs a session-bound Twitter API client with a Retrofit interface for the friendship-create
 * POST, whose screen name, user id and follow flag are all sent as query parameters.
 */
package com.dorderio.app.utilities;

import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public final class TwitterFollowClient extends TwitterApiClient {
    public TwitterFollowClient(TwitterSession session) {
        super(session);
    }

    public interface FollowService {
        @POST("/1.1/friendships/create.json")
        Call<User> create(@Query("screen_name") String screenName, @Query("user_id") String userId, @Query("follow") boolean follow);
    }
}
