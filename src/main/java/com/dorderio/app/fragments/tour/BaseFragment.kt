package com.dorderio.app.fragments.tour

import android.content.pm.ActivityInfo
import android.os.Bundle
import com.dorderio.core.fragment.ProgressDialogs
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.DialogUtils

/** A screen of the tours that fills its views in [initViews], and can keep its activity's orientation while it works. */
abstract class BaseFragment : ScreenFragment() {
    /** True once the views are set up. */
    val isReady: Boolean get() = view != null

    /** Fills the screen's views. */
    open fun initViews(savedInstanceState: Bundle?) {}

    override fun setUpViews(savedInstanceState: Bundle?) = initViews(savedInstanceState)

    /** True while the activity is kept in its orientation (see [DialogUtils.lockOrientation]). */
    fun isOrientationLocked(): Boolean = activity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LOCKED

    /** Hides the screen's progress and lets the activity turn again. */
    fun unlockOrientation() {
        ProgressDialogs.hideProgress(this)
        DialogUtils.releaseOrientation(this)
    }
}
