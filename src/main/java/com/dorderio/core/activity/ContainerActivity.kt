package com.dorderio.core.activity

import android.os.Bundle
import android.view.View
import com.dorderio.core.base.CoreConfig
import com.dorderio.core.base.ScreenInfo
import com.dorderio.core.fragment.ScreenFragment
import com.solrelix.dorderio.R

/** Shows one screen at a time in its container, under the toolbar unless [toolbarMode] hides it. */
open class ContainerActivity : ToolbarActivity() {
    enum class ToolbarMode { TOOLBAR, NO_TOOLBAR }

    protected open val toolbarMode: ToolbarMode get() = ToolbarMode.TOOLBAR

    val currentFragment: ScreenFragment? get() = contentFragment

    override fun getLayoutResource() = R.layout.activity_container

    /**
     * The screen that the activity opens with, the intent's extras added to its arguments: the one
     * that the intent names under "extra_screen" (see [ScreenInfo.toIntent]); null for none.
     */
    open val startScreen: ScreenInfo?
        get() = CoreConfig.pages.getOrNull(intent.getIntExtra("extra_screen", -1))

    override fun createView(savedInstanceState: Bundle?) {
        if (toolbarMode == ToolbarMode.NO_TOOLBAR) {
            toolbar?.visibility = View.GONE
            supportActionBar?.hide()
        }
        if (savedInstanceState == null)
            startScreen?.let { screen ->
                showFragment(screen.create().apply { arguments = (arguments ?: Bundle()).apply { intent.extras?.let(::putAll) } })
            }
    }

    /** Puts [fragment] in the container; with [addToBackStack] back returns to the screen before. */
    fun showFragment(fragment: ScreenFragment, addToBackStack: Boolean = false) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .apply { if (addToBackStack) addToBackStack(fragment.trackingName()) }
            .commit()
    }

    fun openScreen(screen: ScreenInfo) = showFragment(screen.create())
}
