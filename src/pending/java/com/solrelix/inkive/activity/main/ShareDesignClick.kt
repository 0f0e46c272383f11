/*
 * Shares the activity's project for a one-based index, handing it on zero-based.
 */
package com.solrelix.inkive.activity.main

import android.content.Context
import com.solrelix.inkive.utilities.MessageUtils

internal class ShareDesignClick(private val activity: EdgelessEditorActivity, private val index: Int) : (Context) -> Unit
{
    // For example, index 1 shares item 0, and a null project throws.
    override fun invoke(context: Context) = MessageUtils.shareProject(activity, activity.project!!, index - 1)
}
