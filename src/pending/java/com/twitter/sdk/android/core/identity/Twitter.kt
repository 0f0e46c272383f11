/*
 * Links the app's account sign-in to Twitter login. A shared login client runs authorization, and
 * its callback receives the user session. With that session it can send a follow request through
 * its own OAuth-signed Retrofit client. It then verifies the account and builds AccountCredentials
 * from the result and the session token for authenticate. storedSession reads a saved session by
 * user id from the SDK store.
 */
package com.twitter.sdk.android.core.identity

import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.NetworkTargetListener
import com.google.gson.GsonBuilder
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterAuthToken
import com.twitter.sdk.android.core.models.BindingValues
import com.twitter.sdk.android.core.models.BindingValuesAdapter
import com.twitter.sdk.android.core.models.SafeListAdapter
import com.twitter.sdk.android.core.models.SafeMapAdapter

import common.DefaultCallback

import gsonconverter.JsonConverterFactory

import java.util.concurrent.ConcurrentHashMap

import model.AccountCredentials

import okhttp3.OkHttpClient

import retrofit2.Retrofit

import twitterauth.CredentialsCallback
import twitterauth.LoginCallback
import twitterauth.TwitterLoginClient

import twitternetwork.CertificatePinning
import twitternetwork.OAuthInterceptor

import twittersdk.TwitterSdk
import twittersdk.UserSession

/**
 * Calls ensureLoaded before reading the sessions map. The cast gives null when no entry exists for
 * the id.
 */
fun storedSession(userId: Long): UserSession? {
    val sessionStore = TwitterSdk.getInstance().sessionStore
    sessionStore.ensureLoaded()
    return sessionStore.sessions[userId] as UserSession?
}

/**
 * Starts Twitter login from the listener's activity. Once a session is available it optionally follows
 * the app's account, then verifies the credentials and passes them on for authentication.
 */
fun NetworkTargetListener.twitterStartAuth(follow: Boolean) =
        toolbarActivity?.let { activity ->
            val onSession: (UserSession?) -> Unit = { session ->
                if (session != null) {
                    // Reached only for a non-null session. A null session ends the flow with no
                    // further calls.
                    setProgressState(0)

                    if (follow) {
                        val twitterConfig: TwitterAuthConfig = TwitterSdk.getInstance().authConfig
                        // The follow call does not use the SDK's API client. It gets its own
                        // OkHttp client that pins certificates and signs each request with this
                        // session's token and the app's auth config.
                        val httpClient = OkHttpClient.Builder()
                                .certificatePinner(CertificatePinning.create())
                                .addInterceptor(OAuthInterceptor(session, twitterConfig))
                                .build()
                        val services = ConcurrentHashMap<Class<*>, Any>()
                        val retrofit = Retrofit.Builder()
                                .client(httpClient)
                                .baseUrl("https://api.twitter.com")
                                .addConverterFactory(JsonConverterFactory.create(GsonBuilder()
                                        .registerTypeAdapterFactory(SafeListAdapter())
                                        .registerTypeAdapterFactory(SafeMapAdapter())
                                        .registerTypeAdapter(BindingValues::class.java, BindingValuesAdapter())
                                        .create()))
                                .build()
                        if (!services.contains(TwitterFollowClient.FollowService::class.java)) {
                            services.putIfAbsent(TwitterFollowClient.FollowService::class.java,
                                    retrofit.create(TwitterFollowClient.FollowService::class.java))
                        }
                        (services[TwitterFollowClient.FollowService::class.java] as TwitterFollowClient.FollowService)
                                .create("exampleaccount", null, true)
                                .enqueue(DefaultCallback())
                    }

                    // Token and secret are read by casting the session's authToken to
                    // TwitterAuthToken, so any other token type throws here.
                    val onVerified: (String) -> Unit = { userInfo ->
                        authenticate(
                            AccountCredentials(
                                App.TWITTER,
                                "${session.userId}",
                                session.userName,
                                userInfo,
                                (session.authToken as TwitterAuthToken).token,
                                (session.authToken as TwitterAuthToken).secret,
                                session.userId
                            )
                        )
                    }
                    // The follow request is enqueued and not awaited, so verification and
                    // authentication go ahead whatever it returns.
                    val accountService = TwitterSdk.getInstance().apiClient.accountService
                    accountService.verifyCredentials(true, true, false).w(CredentialsCallback(onVerified))
                }
            }

            // The client is created on first use and reused by later login attempts.
            if (loginClient == null)
                loginClient = TwitterLoginClient()
            loginClient!!.authorize(activity, LoginCallback(onSession))
        }

/**
 * This is a top-level mutable property, so every caller in the process shares the same login
 * client.
 */
var loginClient: TwitterLoginClient? = null
