package com.dorderio.app.utilities

import com.dorderio.app.ApiUrls

/**
 * The web form ("form?subject=...") on the site's pages that asks about this subject, already
 * URL-encoded ("smb%20employees"), for the signed-in user; null when no one is signed in, so that
 * the caller asks in the app instead.
 */
val String.formUrl: String?
    get() = userId.takeIf { it.isNotEmpty() }?.let { "${ApiUrls.webUrl}form?subject=$this&user_id=$it" }
