package com.dorderio.dynamic

import android.view.View
import com.solrelix.dorderio.R
import com.dorderio.core.base.PagerHost
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.Toaster

suspend fun showRenderError(thisRender: PagerHost) {
    // Hides the toolbar on the activity, else only when the fragment is a ScreenFragment.
    thisRender.toolbarActivity()?.setToolbarVisibility(View.GONE) ?: thisRender.fragment()?.let {
        if (it is ScreenFragment)
            it.setToolbarVisibility(View.GONE)
    }
    // A null context is possible when the host has neither activity.
    Toaster.show(
        thisRender.toolbarActivity() ?: thisRender.fragment()?.activity,
        R.string.we_could_not_process_your_request_at_this_time)
}
