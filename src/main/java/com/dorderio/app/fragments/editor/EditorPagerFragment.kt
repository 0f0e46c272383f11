package com.dorderio.app.fragments.editor

import android.os.Bundle
import androidx.annotation.StringRes
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.emptyJson
import com.dorderio.app.utilities.registerForEvents
import com.dorderio.app.utilities.unregisterFromEvents
import com.dorderio.core.base.Destination
import com.dorderio.core.base.ScreenInfo
import com.dorderio.core.fragment.PagerScreenFragment
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.CoreUtils
import org.json.JSONObject

/**
 * A pull-out panel of the design editor that shows its pages under tabs: [addPages] names them,
 * [onPageCreated] prepares each page's fragment, and the panel hears the editor's commands in
 * [onEventMainThread].
 */
abstract class EditorPagerFragment : PagerScreenFragment() {
    /** The template's restrictions, from the "argRestrictions" argument. */
    var restrictions: JSONObject = emptyJson()

    /** Whether the tab strip keeps its elevation over the pages when the tabs are set up. */
    var elevateTabs = true

    override val isTabLayoutEnabled: Boolean get() = true

    /** Adds the panel's pages, with [addPage] and [addPageWithTitle]. */
    abstract fun addPages()

    /** Adds [page] under the title of [titleId]; [tag] is the key that tests find its tab by. */
    fun addPage(page: Screen, @StringRes titleId: Int, tag: String? = null) = addPage(page, titleId, 0, 0, tag, -1)

    fun addPageWithTitle(page: Screen, title: String, tag: String? = null) = addTitledPage(page, title, 0, 0, tag, -1)

    /** The position of the first page that shows [page], or -1. */
    fun pageIndexOf(page: Destination?): Int = pages.indexOf(page)

    /**
     * Called with each page's fragment when the pager makes it, before it is shown: each page starts
     * with this panel's arguments (restrictions, picking flow, element type).
     */
    open fun onPageCreated(i: Int, page: Destination?, pageFragment: ScreenFragment) {
        CoreUtils.argumentsOf(pageFragment).putAll(CoreUtils.argumentsOf(this))
    }

    override fun onPageAdded(position: Int, page: ScreenInfo, fragment: ScreenFragment) = onPageCreated(position, page, fragment)

    /** Handles the commands that the editor and the pages post on the event bus. */
    open fun onEventMainThread(event: Event) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.getString("argRestrictions")?.let { restrictions = JSONObject(it) }
        registerForEvents(this)
    }

    override fun setUpViews(savedInstanceState: Bundle?) {
        // The pages are named again with each new view, before the pager's adapter is made.
        pages.clear()
        titles.clear()
        iconIds.clear()
        layoutIds.clear()
        contentDescriptions.clear()
        addPages()

        super.setUpViews(savedInstanceState)
    }

    override fun setupTabs(forceLayout: Boolean, animate: Boolean) {
        super.setupTabs(forceLayout, animate)

        if (!elevateTabs) tabLayout?.elevation = 0f
    }

    override fun onDestroy() {
        unregisterFromEvents(this)
        super.onDestroy()
    }
}
