/*
 * Ends the session through the ban logout flow, with user feedback.
 */
package com.dorderio.app.network

import com.dorderio.app.utilities.LogOutFlow
import com.dorderio.app.utilities.logOutWithFeedback

fun ApiImpl.onBanned() {
    context.logOutWithFeedback(LogOutFlow.BAN)
}
