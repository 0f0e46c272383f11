/*
 * Returns true for any scheduled post without reading it.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.ScheduledPost

internal object EditPostRule : (ScheduledPost) -> Boolean {
    override fun invoke(post: ScheduledPost) : Boolean = true
}
