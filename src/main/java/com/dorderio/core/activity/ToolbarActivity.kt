package com.dorderio.core.activity

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import com.dorderio.core.base.appContext
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.fragment.Transition
import com.solrelix.dorderio.R
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Runs [block] every time the activity reaches the started state and cancels it when it stops. */
fun AppCompatActivity.launchFlowOnStarted(block: suspend CoroutineScope.() -> Unit) {
    // The loop lives in lifecycleScope, so it ends for good when the activity is destroyed.
    lifecycleScope.launch {
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            block()
        }
    }
}

/**
 * An activity with the program's toolbar: sets its layout, makes the toolbar its action bar and
 * lets subclasses build their views in [createView].
 */
abstract class ToolbarActivity : AppCompatActivity() {
    /** True while layout changes wait for the next global layout instead of running at once. */
    var layoutDeferred = false

    val toolbar: Toolbar? get() = findViewById(R.id.toolbar)

    /** The screen shown in the activity's container, if any. */
    val contentFragment: ScreenFragment? get() = supportFragmentManager.findFragmentById(R.id.container) as? ScreenFragment

    open val progressView: View? get() = findViewById(R.id.progressMain)

    /** The visibility of [progressView]; GONE without one. Set from any thread, it changes on the UI thread. */
    var mainProgressVisibility: Int
        get() = progressView?.visibility ?: View.GONE
        set(value) {
            runOnUiThread { progressView?.visibility = value }
        }

    @LayoutRes
    open fun getLayoutResource(): Int = getLayoutResId().takeIf { it != 0 } ?: R.layout.activity_toolbar

    /** Layout listeners run only while the activity is alive. */
    open fun canRunLayout() = !isFinishing && !isDestroyed

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appContext = applicationContext
        setContentView(getLayoutResource())
        window.statusBarColor = statusBarColor
        window.navigationBarColor = navigationBarColor
        // A theme with its own action bar keeps it; the layout's toolbar then stays hidden.
        toolbar?.let { if (supportActionBar == null) setSupportActionBar(it) else it.visibility = android.view.View.GONE }
        createView(savedInstanceState)
    }

    open fun createView(savedInstanceState: Bundle?) = initUi(savedInstanceState)

    /** A screen shown over the activity's own views, in its container; null when none. */
    open val overlayFragment: Fragment? get() = contentFragment

    /** Called each time the activity is shown again, after it resumed. */
    open fun onShown() {}

    /** Whether the views must be set up again when the activity is shown, as after their state was lost. */
    open fun needsRestore() = false

    override fun onPostResume() {
        super.onPostResume()
        if (needsRestore()) createView(null)
        onShown()
    }

    /** Back goes to the screen in the container first; true when something handled it. */
    open fun handleBackPress(): Boolean = contentFragment?.onBackPressed() == true

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (!handleBackPress()) super.onBackPressed()
    }

    /** Follows the collapsing of the app bar: the screen in the container is told as well. */
    open fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        contentFragment?.onOffsetChanged(appBarLayout, verticalOffset)
    }

    /** The layout of a screen that names it here, set in place of [getLayoutResource]'s; 0 for none. */
    @LayoutRes
    open fun layoutId(): Int = 0

    override fun setContentView(@LayoutRes layoutResID: Int) = super.setContentView(layoutId().takeIf { it != 0 } ?: layoutResID)

    /** Builds the screen's views once it is created and its layout and toolbar are set. */
    open fun initViews(savedInstanceState: Bundle?) {}

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        initViews(savedInstanceState)
    }

    /** True while the activity can be seen: from start to stop. */
    val visible: Boolean get() = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    val isStarted: Boolean get() = visible

    /** Whether the activity is resumed, in front of the user. */
    val isInForeground: Boolean get() = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

    /**
     * Shows [fragment] in the view [containerId] in place of what it shows, with [transition];
     * with [addToBackStack], back brings the screen before it again.
     */
    fun replaceScreen(fragment: Fragment, containerId: Int, transition: Transition? = null, addToBackStack: Boolean = false, allowStateLoss: Boolean = false) {
        val transaction = supportFragmentManager.beginTransaction()
        transition?.applyTransition(transaction)
        transaction.replace(containerId, fragment, fragment.javaClass.simpleName)
        if (addToBackStack) transaction.addToBackStack(fragment.javaClass.simpleName)
        if (allowStateLoss) transaction.commitAllowingStateLoss() else transaction.commit()
    }

    /** Shows [fragment] in [containerId] as [replaceScreen] does. */
    fun showSupportFragment(fragment: Fragment, containerId: Int, transition: Transition?, addToBackStack: Boolean, allowStateLoss: Boolean) =
        replaceScreen(fragment, containerId, transition, addToBackStack, allowStateLoss)

    /**
     * Closes the side panel: the screen shown over the activity's own views in its container, when
     * it was put there on the back stack; [animate] lets the panel's transition run.
     */
    open fun closeSidebar(animate: Boolean) {
        if (supportFragmentManager.backStackEntryCount == 0 || overlayFragment == null) return
        if (animate) supportFragmentManager.popBackStack() else supportFragmentManager.popBackStackImmediate()
    }

    /** The app bar that holds the toolbar, if the layout has one. */
    fun appBarLayout(): AppBarLayout? = toolbar?.parent as? AppBarLayout

    /** Shows the dialog [fragment]; [immediately] shows it before returning. */
    fun showDialog(fragment: DialogFragment, immediately: Boolean = false) {
        val tag = fragment.javaClass.simpleName
        if (immediately) fragment.showNow(supportFragmentManager, tag) else fragment.show(supportFragmentManager, tag)
    }

    /** Shows a new dialog of [screen]; [immediately] shows it before returning. */
    fun showDialogScreen(screen: com.dorderio.app.DialogScreen, immediately: Boolean = false) = showDialog(screen.create(), immediately)

    /** Whether the content under the toolbar is scrolled away from its top. */
    open fun isContentScrolled(): Boolean = contentFragment?.isScrolled() == true

    /** Runs after the toolbar changed, e.g. its title. */
    open fun onToolbarUpdated() {}

    /** Rebuilds the toolbar's menu and tells the activity that the toolbar changed. */
    fun updateToolbar() {
        invalidateOptionsMenu()
        onToolbarUpdated()
    }

    /** The snackbar that the activity showed last, while it is alive. */
    var snackbar: java.lang.ref.WeakReference<com.google.android.material.snackbar.Snackbar>? = null

    /** Whether the activity is in the foreground. */
    val running: Boolean get() = isInForeground

    /** Runs [block] now if the activity is in the foreground, else once it comes back. */
    fun doWhenRunning(block: () -> Unit) {
        if (running) return block()
        lifecycle.addObserver(object : androidx.lifecycle.LifecycleEventObserver {
            override fun onStateChanged(source: androidx.lifecycle.LifecycleOwner, event: Lifecycle.Event) {
                if (event != Lifecycle.Event.ON_RESUME) return
                lifecycle.removeObserver(this)
                block()
            }
        })
    }

    override fun onTitleChanged(title: CharSequence?, color: Int) {
        super.onTitleChanged(title, color)
        onToolbarUpdated()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackNavigation()
        if (!handleBackPress()) onBackPressedDispatcher.onBackPressed()
        return true
    }

    /** Whether a screen's action mode is open over the toolbar. */
    var actionModeOpen = false
        private set

    fun setInActionMode(inActionMode: Boolean) {
        actionModeOpen = inActionMode
    }

    /** How far the activity's life has come: its [androidx.lifecycle.Lifecycle.State]'s place, 0 once destroyed. */
    fun screenState(): Int = lifecycle.currentState.ordinal

    /** Shows [progressView], which tells what goes on with the message [messageRes]. */
    fun showProgress(messageRes: Int) {
        mainProgressVisibility = View.VISIBLE
        progressView?.contentDescription = getString(messageRes)
    }

    /** True while the activity is neither finishing nor destroyed. */
    open fun isReady(): Boolean = canRunLayout()

    /** The colour of the status bar while the activity is shown; the theme's unless a screen sets its own. */
    open val statusBarColor: Int get() = window.statusBarColor

    /** The colour of the navigation bar while the activity is shown; the theme's unless a screen sets its own. */
    open val navigationBarColor: Int get() = window.navigationBarColor

    /** Called when the user goes back with the toolbar's up button, before the activity goes back. */
    open fun onBackNavigation() {}

    /** The activity's own layout; 0 for the toolbar's. */
    @LayoutRes
    open fun getLayoutResId(): Int = 0

    /** True on a tablet-sized screen (smallest width of 600dp or more). */
    fun isTablet(): Boolean = resources.configuration.smallestScreenWidthDp >= 600

    /** Builds the activity's views once its layout is set; [createView] under the name some activities use. */
    open fun initUi(savedInstanceState: Bundle?) {}

    /** False while the activity is busy with a request, when it takes no new one. */
    open fun isIdle(): Boolean = true

    /** [mainProgressVisibility] under the name some activities use. */
    var progressVisibility: Int
        get() = mainProgressVisibility
        @JvmName("putProgressVisibility") set(value) {
            mainProgressVisibility = value
        }

    /** The menu that the activity's toolbar shows; 0 for none. */
    open val menuId: Int get() = 0

    override fun onCreateOptionsMenu(menu: android.view.Menu): Boolean {
        if (menuId != 0) menuInflater.inflate(menuId, menu)
        return super.onCreateOptionsMenu(menu) || menuId != 0
    }

    /** The view with [id] in the activity's layout; null when there is none. */
    open fun findViewCached(id: Int): View? = findViewById(id)

    /** Hides the activity's progress. */
    open fun hideLoading() {
        mainProgressVisibility = View.GONE
    }

    /** Shows or hides the activity's progress ([mainProgressVisibility]). */
    fun setProgressVisibility(visibility: Int) {
        mainProgressVisibility = visibility
    }

    /** Shows the activity's progress while it loads (a [visibility] of VISIBLE), or hides it. */
    fun setLoadingState(visibility: Int) = setProgressVisibility(visibility)

    /** Shows or hides the activity's [toolbar]. */
    fun setToolbarVisibility(visibility: Int) {
        toolbar?.visibility = visibility
    }

    /** Whether the activity is in the foreground ([isInForeground]). */
    val active: Boolean get() = isInForeground

    /**
     * Shows [messageRes] in a snackbar over the activity's content for [duration], on
     * [backgroundColor], with the action [actionTextRes] that runs [action].
     */
    fun showSnackbar(
        @androidx.annotation.StringRes messageRes: Int,
        duration: Int = com.google.android.material.snackbar.Snackbar.LENGTH_LONG,
        @androidx.annotation.ColorInt backgroundColor: Int,
        @androidx.annotation.StringRes actionTextRes: Int,
        action: (() -> Unit)? = null
    ): com.google.android.material.snackbar.Snackbar =
        com.google.android.material.snackbar.Snackbar.make(findViewById(android.R.id.content), messageRes, duration)
            .setBackgroundTint(backgroundColor)
            .setAction(actionTextRes) { action?.invoke() }
            .also { it.show(); snackbar = java.lang.ref.WeakReference(it) }
    /** Whether a screen is shown in the activity's container. */
    fun isFragmentOpen(): Boolean = contentFragment != null

    /**
     * Shows [progressView], which tells [message] (under [title]) while a long job such as an upload
     * runs; the job's own code hides it again.
     */
    fun showProgress(message: CharSequence, title: CharSequence?, indeterminate: Boolean, onCancel: android.content.DialogInterface.OnCancelListener?) {
        mainProgressVisibility = View.VISIBLE
        progressView?.contentDescription = listOfNotNull(title, message).joinToString(": ")
        (progressView as? android.widget.ProgressBar)?.isIndeterminate = indeterminate
    }

    /** Ends the uploads that the activity started; called when it is destroyed. */
    open fun shutDownUploader() {}

    override fun onDestroy() {
        shutDownUploader()
        super.onDestroy()
    }

    /** Whether the activity is out of the user's sight: paused, stopped or not yet resumed. */
    val paused: Boolean get() = !lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
}
