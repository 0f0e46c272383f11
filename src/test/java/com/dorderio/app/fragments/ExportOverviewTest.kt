/*
 * Drives My projects in a signed-in main screen to download a remote project and follows the
 * recorded intent into ExportActivity. There it checks how ExportOverview's page taps change
 * ExportOptions' selected page indexes. Every wait polls with idleUntil or find's predicate,
 * because the screens load and update asynchronously.
 */
package com.dorderio.app.fragments

import android.app.Activity
import android.view.View
import com.dorderio.app.BottomTab
import com.dorderio.app.SignedInRun
import com.dorderio.app.activity.main.ExportActivity
import com.dorderio.app.model.Page
import com.dorderio.app.model.Project
import com.dorderio.app.widget.Action
import com.dorderio.app.widget.ProjectOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Downloading a design from My projects: the export screen shows its pages, and the ones picked are shared. */
@RunWith(RobolectricTestRunner::class)
class ExportOverviewTest : SignedInRun() {

    @Test
    fun downloadingADesignShowsItsPagesToPickFrom() {
        val main = main()
        main.selectTab(BottomTab.PROJECTS)
        // The list is taken only once it holds a project with a remoteId; the same condition then
        // picks the project to download.
        val projects = find(main, UserProjects::class.java) { list -> list.items.any { (it as? Project)?.remoteId != null } }
        val project = projects.items.first { (it as? Project)?.remoteId != null } as Project
        // Two pages with URLs under baseUrl, so the export overview is expected to show exactly
        // two items.
        project.pages = arrayListOf(Page().apply { id = 1; url = baseUrl + "pages/1.jpg" }, Page().apply { id = 2; url = baseUrl + "pages/2.jpg" })
        projects.showOptions(project, null)
        val options = find(main, ProjectOptions::class.java) { it.items.contains(Action.DOWNLOAD) }
        // The download action is clicked by its index among the options' items, so the test does
        // not rely on the menu's order.
        options.onItemClick(View(main), options.items.indexOf(Action.DOWNLOAD))
        var started: android.content.Intent? = null
        // Robolectric records a started activity without launching it, so the intent is polled
        // from the shadow until it appears.
        assertTrue(idleUntil { started = shadowOf(main).nextStartedActivity; started != null })
        assertEquals(ExportActivity::class.java.name, started!!.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val export = Robolectric.buildActivity(Class.forName(started!!.component!!.className) as Class<Activity>, started).setup().get() as ExportActivity
        val overview = find(export, ExportOverview::class.java) { it.items.size == 2 }
        val exportOptions = find(export, ExportOptions::class.java)
        // Both pages start selected, as indexes 0 and 1.
        assertEquals(listOf(0, 1), exportOptions.selectedPages)
        // Tapping the first page leaves it out of what is shared.
        overview.onItemClick(0, View(export))
        // The selection updates asynchronously, so it is polled until only index 1 is left.
        assertTrue(idleUntil { exportOptions.selectedPages == listOf(1) })
    }
}
