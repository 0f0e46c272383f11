/*
 * True for a post not yet posted that ScheduledPost.isDue reports as due; posted ones skip the due
 * check.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.ScheduledPost

internal object SharePostRule : (ScheduledPost) -> Boolean {
    override fun invoke(post: ScheduledPost): Boolean {
        return !post.isPosted() && ScheduledPost.isDue(post)
    }
}
