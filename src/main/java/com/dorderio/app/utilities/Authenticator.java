package com.dorderio.app.utilities;

import okhttp3.Request;

/**
 * What signs the app's calls to the back-end: the headers that each of its requests carries, who
 * the app and the user are, before the call's own credentials are added.
 */
public interface Authenticator {
    final class DefaultImpls {
        private DefaultImpls() {}

        /** Adds the app's User-Agent and its session cookie (the user's token and hash, the locale) to [builder]. */
        public static Request.Builder addHeaders(Request.Builder builder) {
            return AuthHeadersKt.addSessionHeaders(builder);
        }
    }
}
