/*
 * Accepts any scheduled post unconditionally; no property of it is read.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.ScheduledPost

internal object SchedulePostRule : (ScheduledPost) -> Boolean {
    override fun invoke(post: ScheduledPost) = true
}
