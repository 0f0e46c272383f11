/*
 * Rejects every scheduled post; the result never depends on the post.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.ScheduledPost

internal object InvalidateSessionPostRule : (ScheduledPost) -> Boolean {
    override fun invoke(post: ScheduledPost): Boolean {
        return false
    }
}
