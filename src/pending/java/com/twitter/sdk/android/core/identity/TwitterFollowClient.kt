package com.twitter.sdk.android.core.identity

import com.twitter.sdk.android.core.TwitterApiClient
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.models.User
import retrofit2.Call
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * `TwitterFollowClient` sends follow requests on behalf of a given session.
 */
class TwitterFollowClient(session: TwitterSession) : TwitterApiClient(session) {

    /**
     * Methods return retrofit2 Calls, so no request is sent until the caller executes or enqueues
     * it.
     */
    interface FollowService {
        /**
         * Every call sends screen_name and follow as query parameters, and user_id when it is
         * given (a null query parameter is left out).
         */
        @POST("/1.1/friendships/create.json")
        fun create(@Query("screen_name") screenName: String,
                   @Query("user_id") userId: String?,
                   @Query("follow") follow: Boolean): Call<User>
    }
}
