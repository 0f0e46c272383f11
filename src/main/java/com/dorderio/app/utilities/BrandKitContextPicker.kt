package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.cancelButton
import com.dorderio.core.util.showCompat
import com.solrelix.dorderio.R

/**
 * Hands [onPicked] the brand kit that assets go to. When [ask] is set and the user belongs to a
 * company, the user picks their own assets or the workspace's, and [context] is resolved for the
 * answer; otherwise [context] itself goes. Cancelling picks nothing.
 */
fun pickBrandKitContext(activity: Context, ask: Boolean, context: BrandKitContext, onPicked: (BrandKitContext) -> Unit) {
    if (!ask || !hasCompany()) {
        onPicked(context)
        return
    }

    AlertBuilder(activity).apply {
        items(listOf(activity.getString(R.string.my_assets), activity.getString(R.string.workspace_assets))) { _, which ->
            onPicked(context.resolve(which == 1))
        }
        cancelButton { }
    }.showCompat()
}

fun chooseBrandKitContext(activity: Context, ask: Boolean, context: BrandKitContext, onPicked: (BrandKitContext) -> Unit) =
    pickBrandKitContext(activity, ask, context, onPicked)
