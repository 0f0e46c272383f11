/*
 * Starts Twitter sign-in from an ActivityAuthenticator and, once a session arrives, can follow a
 * fixed account and then reports a SocialAccount through onAuthorized. One TwitterAuthClient is
 * created on first use and kept in a private field for later calls. The follow request and the
 * credential check are both enqueued asynchronously, so they may finish in either order.
 */
package com.twitter.sdk.android.core.identity

import com.dorderio.app.model.SocialAccount
import com.dorderio.app.utilities.ActivityAuthenticator
import com.dorderio.app.utilities.App
import com.twitter.sdk.android.core.TwitterApiClient
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.models.User
import com.twitter.sdk.android.core.services.AccountService
import retrofit2.Call
import retrofit2.http.POST
import retrofit2.http.Query

object TwitterInternal {
    /**
     * Starts Twitter authorisation. Pass true as [follow] to also follow the app's account once authorised.
     */
    fun ActivityAuthenticator.twitterStartAuth(follow: Boolean = false) {
        // With no toolbar activity the call returns before any auth client is created.
        val activity = toolbarActivity() ?: return
        // Reuses the stored client, or creates one and stores it first so later calls share it.
        with(authClient ?: TwitterAuthClient().also { authClient = it }) {
            authorize(activity, k_2 {

                // A null session ends the callback with no progress update and no account.
                it?.let {
                    updateAuthProgress(0)

                    if (follow) {
                        // The follow call is not awaited, so the account is reported whether or
                        // not it succeeds.
                        TwitterFollowClient(it).getService(TwitterFollowClient.FollowService::class.java)
                            .create("example_account", null, true).enqueue(m_2())
                    }

                    val twitterAccountService = TwitterCore.getInstance().apiClient
                        .getService(AccountService::class.java)
                    // The flags are includeEntities, skipStatus and includeEmail, so no email is
                    // requested.
                    twitterAccountService.verifyCredentials(true, true, false)
                        .enqueue(l_2 { name ->
                            onAuthorized(
                                SocialAccount(
                                    App.TWITTER,
                                    "${it.userId}",
                                    it.userName,
                                    name,
                                    it.authToken.token,
                                    it.authToken.secret,
                                    it.userId
                                )
                            )
                        })
                }
            })
        }
    }

    private var authClient: TwitterAuthClient? = null

    /** API client for the friendships endpoint used to follow an account. */
    class TwitterFollowClient(session: TwitterSession) : TwitterApiClient(session) {

        interface FollowService {
            /**
             * The caller passes a screen name and a null user ID, and Retrofit leaves null query
             * values out of the URL.
             */
            @POST("/1.1/friendships/create.json")
            fun create(
                @Query("screen_name") screenName: String?,
                @Query("user_id") userId: String?,
                @Query("follow") follow: Boolean
            ): Call<User>
        }
    }
}
