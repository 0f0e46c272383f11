package com.dorderio.core.base

import android.content.Context
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import com.dorderio.core.base.recycler.Recycler
import java.util.Locale
import java.util.concurrent.TimeUnit

/** What the program hands the core lib at start: its screens, looks and handlers. */
object CoreConfig {
    /** Shows or hides a screen's progress view. */
    interface ProgressHandler {
        fun setVisible(progressMain: View, visible: Boolean)
    }

    /** Tells views that the core lib must leave alone (such as Compose hosts). */
    interface ViewChecker {
        fun matches(view: View): Boolean
    }

    /** Puts the program's locale on each context. */
    interface LocaleStrategy {
        fun locale(): Locale
        fun onConfigurationChanged(context: Context)
        fun onActivityCreated(context: Context)
        fun wrap(context: Context, fromAttachBaseContext: Boolean = false): Context
        fun createContext(context: Context): Context
    }

    /** Keeps the age of each list's data, keyed by its data key, and follows list scrolling. */
    interface RecyclerHandler {
        fun setDataAge(dataKey: String, age: Long)
        fun getDataAge(dataKey: String): Long
        fun showBottomNavigationIfNeeded(recycler: Recycler<*>)
        fun onScrolled(recycler: Recycler<*>)

        /** Data older than this is loaded again; an hour unless the program says otherwise. */
        fun getMaxDataAge(dataKey: String): Long = TimeUnit.HOURS.toMillis(1)
    }

    /** The program's side of the core lib's calls. */
    interface Delegate

    /** Hears of the user's session. */
    interface SessionListener

    var pages: List<ScreenInfo> = emptyList()
        private set

    var drawerItems: List<Any> = emptyList()
        private set

    fun setScreens(screens: Array<out ScreenInfo>) {
        pages = screens.toList()
    }

    fun setDrawerItems(items: Array<out Any>) {
        drawerItems = items.toList()
    }

    @DrawableRes
    var progressDrawable = 0

    @AttrRes
    var secondaryColorAttr = 0

    @AttrRes
    var textColorAttr = 0

    /** The name of the signed-in user's preferences, null for the default ones. */
    var prefsNameProvider: () -> String? = { null }

    var companyBranding: Any? = null
        private set

    fun setCompanyBranding(branding: Any?) {
        companyBranding = branding
    }

    var delegate: Delegate? = null
    var recyclerHandler: RecyclerHandler? = null
    var progressHandler: ProgressHandler? = null
    var viewChecker: ViewChecker? = null
    var sessionListener: SessionListener? = null
    var contextWrappingStrategy: LocaleStrategy? = null
}
