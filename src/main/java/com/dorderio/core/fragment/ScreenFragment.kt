package com.dorderio.core.fragment

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.PagerHost
import com.dorderio.core.base.ScreenInfo
import com.dorderio.core.base.ScreenTracker
import com.dorderio.core.base.setOnApplyWindowInsets
import com.dorderio.core.util.Searchable
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.solrelix.dorderio.R
import de.greenrobot.event.EventBus

/**
 * A screen of the program: inflates its layout, sets up its views and tells [ScreenTracker] when
 * the user sees it.
 */
abstract class ScreenFragment : Fragment() {
    open val name: String? get() = null

    open val screen: ScreenInfo? get() = null

    open val pageName: String get() = name ?: javaClass.simpleName

    /** The position of this screen in its pager, from the "page" argument. */
    val pageIndex: Int get() = arguments?.getInt("page", 0) ?: 0

    var visibleToUser = false
        private set

    /** Whether the user sees the screen now. */
    val isShown: Boolean get() = visibleToUser

    /** Its getter keeps the name isIdleNow in Java, so that a screen can also have a fun isIdle(). */
    @get:JvmName("isIdleNow")
    val isIdle: Boolean get() = isResumed && !isRemoving

    val detached: Boolean get() = isDetached || activity == null

    val isTablet: Boolean get() = resources.configuration.smallestScreenWidthDp >= 600

    val isLargeTablet: Boolean get() = resources.configuration.smallestScreenWidthDp >= 720

    /** The screen this one is nested in, if any. */
    val parentScreen: ScreenFragment? get() = parentFragment as? ScreenFragment

    /** The pager that shows this screen as one of its pages, if any. */
    val parentPager: PagerHost? get() = (parentFragment ?: activity) as? PagerHost

    /** The screen shown inside this one, the last child screen not hidden. */
    val childScreen: ScreenFragment? get() = if (isAdded) childFragmentManager.fragments.lastOrNull { it is ScreenFragment && !it.isHidden } as? ScreenFragment else null

    /** Whether the toolbar's search can filter this screen. */
    open val canSearch: Boolean get() = this is Searchable

    /** True for screens shown above the main screen's bottom tabs, which scrolling to the end brings back. */
    open val hasBottomNavigation: Boolean get() = false

    /** Whether the pager that shows the screen may be swiped away from it. */
    open val isScreenSwipeable: Boolean get() = true

    /** Whether the screen's own views (sliders, horizontal lists) take the swipes before its pager does. */
    open val swipeControlledByChildren: Boolean get() = false

    fun isLandscape() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    @get:JvmName("landscape")
    val isLandscape: Boolean get() = isLandscape()

    /** The screen's own layout; 0 leaves it to [layoutId]. */
    @get:LayoutRes
    open val layoutId: Int get() = 0

    @LayoutRes
    open fun layoutId(): Int = 0

    @LayoutRes
    open fun getLayoutResource(): Int = 0

    @LayoutRes
    open fun getLayoutRes(): Int = getLayoutResource().takeIf { it != 0 } ?: layoutId.takeIf { it != 0 } ?: layoutId()

    @LayoutRes
    open fun getLayoutResId(): Int = getLayoutRes()

    open val fallbackLayoutResId: Int get() = R.layout.fragment_fallback

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutResId().takeIf { it != 0 } ?: fallbackLayoutResId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyWindowInsetPadding(savedInstanceState)
        setUpViews(savedInstanceState)
        onCreateView(savedInstanceState)
    }

    /** Pads the view by the system bars when the host asked for it with "request_windows_insets". */
    open fun applyWindowInsetPadding(savedInstanceState: Bundle?) {
        if (arguments?.getBoolean("request_windows_insets") != true) return
        val bottom = requireView().paddingBottom
        requireView().setOnApplyWindowInsets { insets ->
            @Suppress("DEPRECATION")
            setPadding(paddingLeft, paddingTop, paddingRight, bottom + insets.systemWindowInsetBottom)
        }
    }

    open fun setUpViews(savedInstanceState: Bundle?) {}

    /** Called once the view is set up, for screens that fill their views in code. */
    open fun onCreateView(savedInstanceState: Bundle?) {}

    override fun onResume() {
        super.onResume()
        setVisibleToUser(!isHidden)
    }

    override fun onPause() {
        setVisibleToUser(false)
        super.onPause()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (isResumed) setVisibleToUser(!hidden)
    }

    private fun setVisibleToUser(visible: Boolean) {
        if (visible == visibleToUser) return
        visibleToUser = visible
        onVisibilityChanged(visible)
    }

    open fun onVisibilityChanged(isVisibleToUser: Boolean) {
        if (isVisibleToUser)
            ScreenTracker.listener?.onScreenShown(this)
    }

    /** Called when the screen comes into view again, so it can bring what it shows up to date. */
    open fun appear() {}

    /** Called when the back stack of the screens changed, for screens that listen to it. */
    open fun onBackStackChanged() {}

    /** Back and up go to the screen first; true when it handled them. */
    open fun onBackPressed() = false

    open fun onUpPressed() = false

    /** Follows the collapsing of the app bar above the screen. */
    open fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {}

    open fun hasSwipeRefresh() = false

    open fun onRefresh() {}

    open fun trackingName(): String = name ?: javaClass.simpleName

    open fun scrollableView(): View? = view

    open fun isScrolled(): Boolean = scrollableView()?.canScrollVertically(-1) == true

    fun forEachChild(block: (Fragment) -> Unit) {
        if (isAdded) childFragmentManager.fragments.forEach(block)
    }

    /**
     * Closes the screen: pops it off the back stack it was shown on, finishes a container activity
     * that shows it as its screen, or else removes it.
     */
    open fun close() {
        val host = activity
        when {
            parentFragmentManager.backStackEntryCount > 0 -> parentFragmentManager.popBackStack()
            host is ContainerActivity && host.currentFragment === this -> host.finish()
            else -> parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    /** Closes the screen after setting [data] as the activity's result for its caller (RESULT_OK). */
    open fun close(data: Intent?) {
        activity?.setResult(Activity.RESULT_OK, data)
        close()
    }

    /** Releases what the screen holds; runs when it is destroyed. */
    open fun cleanUp() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A screen with onEvent* handlers hears the commands posted on the event bus while it lives.
        if (javaClass.methods.any { it.name.startsWith("onEvent") } && !EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        cleanUp()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /** The snackbar that the screen showed last, while it is alive. */
    var snackbar: java.lang.ref.WeakReference<Snackbar>? = null

    open fun _clearFindViewByIdCache() {}

    /** The view of [id] in the screen's layout; screens that keep the views they found override it. */
    open fun findViewByIdCached(id: Int): View? = view?.findViewById(id)

    /**
     * Shows [messageRes] in a snackbar on the screen's view for [duration], on [backgroundColor],
     * with the action [actionTextRes] that runs [action]; null when the screen has no view.
     */
    fun showSnackbar(
        @StringRes messageRes: Int,
        duration: Int = Snackbar.LENGTH_LONG,
        @ColorInt backgroundColor: Int,
        @StringRes actionTextRes: Int,
        action: (() -> Unit)? = null
    ): Snackbar? {
        val root = view ?: return null
        return Snackbar.make(root, messageRes, duration)
            .setBackgroundTint(backgroundColor)
            .setAction(actionTextRes) { action?.invoke() }
            .also { it.show(); snackbar = java.lang.ref.WeakReference(it) }
    }

    /** Forgets the views that [findViewByIdCached] kept; runs when the screen's view is destroyed. */
    open fun clearViewCache() {}

    override fun onDestroyView() {
        super.onDestroyView()
        _clearFindViewByIdCache()
        clearViewCache()
    }

    /** Shows or hides the progress view: the screen's own one, else its activity's. */
    open fun setProgressVisibility(visibility: Int) {
        (view?.findViewById<View>(R.id.progressMain) ?: (activity as? ToolbarActivity)?.progressView)?.visibility = visibility
    }

    /** Shows the screen's progress while it loads (a [visibility] of VISIBLE), or hides it. */
    fun setLoadingState(visibility: Int) = setProgressVisibility(visibility)

    /** Shows or hides the toolbar of the activity that shows the screen. */
    fun setToolbarVisibility(visibility: Int) {
        (activity as? ToolbarActivity)?.setToolbarVisibility(visibility)
    }

    /** Closes the screen, see [close]. */
    fun destroy() = close()

    /** True where the app's navigation stands beside the screen: a wide landscape screen (840dp and more). */
    val hasExpandedDesktopNavigation: Boolean get() = isLandscape && resources.configuration.screenWidthDp >= 840

    /** Shows [message] in a snackbar on the screen's view, as the other [showSnackbar] does with string resources. */
    fun showSnackbar(
        message: CharSequence,
        duration: Int = Snackbar.LENGTH_LONG,
        @ColorInt backgroundColor: Int,
        actionText: CharSequence,
        action: (() -> Unit)? = null
    ): Snackbar? {
        val root = view ?: return null
        return Snackbar.make(root, message, duration)
            .setBackgroundTint(backgroundColor)
            .setAction(actionText) { action?.invoke() }
            .also { it.show(); snackbar = java.lang.ref.WeakReference(it) }
    }
}
