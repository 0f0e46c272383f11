package com.twitter.sdk.android.core;

import java.io.IOException;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Stand-in for Twitter Kit's API client (Twitter Kit is served by no registry): a Retrofit client
 * of the API at "twitter_api_url" (a system property; the public API when unset) whose calls carry
 * the session's token. Subclasses add their services through {@link #getService(Class)}.
 */
public class TwitterApiClient {
    private final Retrofit retrofit;

    public TwitterApiClient(TwitterSession session) {
        OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .header("Authorization", "Bearer " + (session == null ? "" : session.getAuthToken()))
                .build()))
            .build();
        retrofit = new Retrofit.Builder()
            .baseUrl(System.getProperty("twitter_api_url", "https://api.twitter.com/"))
            .client(client)
            .build();
    }

    /** The service of the API that [type] describes. */
    protected <T> T getService(Class<T> type) {
        return retrofit.create(type);
    }
}
