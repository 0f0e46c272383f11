/*
 * Accepts every ApiResponse; passed as the profile-update callback on dismissal.
 */
package com.dorderio.app.widget

import com.dorderio.app.network.ApiResponse

val WhatsNewDismissAll : (ApiResponse<*>) -> Boolean = { true }
