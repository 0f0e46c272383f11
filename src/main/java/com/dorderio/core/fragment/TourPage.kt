package com.dorderio.core.fragment

import com.solrelix.dorderio.R
import android.os.Bundle
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.dorderio.app.activity.main.MainTourPage
import com.dorderio.app.fragments.tour.EdgeToEdgeTourPage
import com.dorderio.core.base.resourceId
import com.dorderio.core.base.setOnApplyWindowInsets
import com.dorderio.core.util.logException
import com.dorderio.core.util.toKey

/**
 * Tour page whose layout is looked up by name from pageName and pageNumber.
 */
abstract class TourPage : ScreenFragment() {
    abstract override val pageName: String

    /**
     * MainTourPage gets insets as padding instead of margins.
     */
    open val shouldApplyInsets
        get() = this !is MainTourPage

    override fun applyWindowInsetPadding(savedInstanceState: Bundle?) {
        // Padding is captured once, so repeated inset dispatches add to the original padding
        // instead of piling up.
        val paddingTop = requireView().paddingTop
        val paddingBottom = requireView().paddingBottom
        val paddingLeft = requireView().paddingLeft
        val paddingRight = requireView().paddingRight

        // Insets go into the margins when possible, otherwise on top of the initial padding
        requireView().setOnApplyWindowInsets { windowInsetsNormalized ->
            val layoutParams = if (shouldApplyInsets)
                this.layoutParams as? ViewGroup.MarginLayoutParams
            else
                null

            if (layoutParams != null) {
                // Edge-to-edge pages draw under the bottom bar, so the bottom inset is skipped.
                if (this@TourPage !is EdgeToEdgeTourPage)
                    layoutParams.bottomMargin = windowInsetsNormalized.systemWindowInsetBottom
                layoutParams.leftMargin = windowInsetsNormalized.systemWindowInsetLeft
                layoutParams.rightMargin = windowInsetsNormalized.systemWindowInsetRight

                requestLayout()
            } else {
                // The top inset is never applied, and the current top padding is kept.
                setPadding(
                    windowInsetsNormalized.systemWindowInsetLeft + paddingLeft,
                    this.paddingTop,
                    windowInsetsNormalized.systemWindowInsetRight + paddingRight,
                    windowInsetsNormalized.systemWindowInsetBottom.takeIf { this@TourPage !is EdgeToEdgeTourPage }
                        ?.plus(paddingBottom) ?: paddingBottom
                )
            }
        }
    }

    open val pageNumber: String
        get() = (pageIndex + 1).toString()

    @LayoutRes
    fun findLayoutRes(fallback: Boolean): Int {
        // With fallback false and pageIndex 1, this gives "fragment_tour_" plus the key with
        // spaces turned to underscores, then "_2".
        val pageName = "${if (fallback) "fragment_tour_fallback_" else "fragment_tour_"}${pageName.toKey().replace(' ', '_')}_$pageNumber"
        val layoutId = resourceId(pageName, "layout")

        // Only a missing main layout is logged, because a missing fallback resolves to
        // fragment_fallback.
        if (!fallback && layoutId == 0)
            logException(Exception("Invalid tour page layout: $pageName"))

        return layoutId
    }

    override val fallbackLayoutResId: Int
        get() = findLayoutRes(true).takeIf { it != 0 } ?: R.layout.fragment_fallback

    @LayoutRes
    override fun getLayoutResId() = findLayoutRes(false)

    private val views = mutableMapOf<Int, android.view.View>()

    override fun _clearFindViewByIdCache() {
        views.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _clearFindViewByIdCache()
    }

    /** The tour's name, by which its pages' layouts and videos are found. */
    open val tourName: String get() = pageName

    /** The page's position in its tour. */
    val index: Int get() = pageIndex

    /** Whether the page is the one its tour shows now. */
    val pageVisible: Boolean get() = isShown

    /** A short window (a phone in landscape) lays the page out more tightly. */
    val compactLayout: Boolean get() = isLandscape() && !isTablet

    fun isReady() = com.dorderio.core.util.isReady(this)

    open fun clearFindViewByIdCache() = _clearFindViewByIdCache()

    /** The box of the page's text, shown or hidden by [showsBox]. */
    open fun boxView(): android.view.View = requireView()

    open fun showsBox() = true

    /** Called when the page comes into view in its tour, or leaves it. */
    open fun onPageVisibilityChanged(condition: Boolean) {}

    override fun onVisibilityChanged(isVisibleToUser: Boolean) {
        super.onVisibilityChanged(isVisibleToUser)
        if (isVisibleToUser) boxView().visibility = if (showsBox()) android.view.View.VISIBLE else android.view.View.GONE
        onPageVisibilityChanged(isVisibleToUser)
    }
}
