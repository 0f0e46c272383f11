package com.dorderio.app.utilities

import com.dorderio.core.util.localeCode
import okhttp3.Request

/** The headers that each request to the back-end carries: the app's User-Agent and the session's cookie. */
fun addSessionHeaders(builder: Request.Builder): Request.Builder = builder
    .header("User-Agent", appUserAgent)
    .header("Cookie", "mobile=android; user_token=$userToken; user_hash=$userHash; locale=${appLocale.localeCode}")
