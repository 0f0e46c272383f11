/*
 * Each test starts from main() and opens an option sheet where its list shows it. It finds the
 * sheet fragment with find and a predicate on its items, and checks the exact items. It then
 * clicks one item and asserts the intent or dialog that follows. The three sheets cover a
 * scheduled post, a team member and an automatable template.
 */
package com.dorderio.app.widget

import android.view.View
import com.dorderio.app.BottomTab
import com.dorderio.app.SignedInRun
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.fragments.Schedule
import com.dorderio.app.activity.TemplateAutomationActivity
import com.dorderio.app.activity.main.TeamActivity
import com.dorderio.app.fragments.Templates
import com.dorderio.app.model.RestrictedTemplate
import android.content.DialogInterface
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.ScheduledPost
import com.dorderio.app.model.TeamMember
import com.dorderio.app.model.TemplateAction
import com.dorderio.app.utilities.userCompanyId
import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.solrelix.dorderio.R
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date

/** The option sheets of a scheduled post and of a team member, opened where their lists show them. */
@RunWith(RobolectricTestRunner::class)
class OptionSheetsTest : SignedInRun() {

    @Test
    fun aScheduledPostsOptionsOpenItsDesignInTheEditor() {
        val main = main()
        main.selectTab(BottomTab.SCHEDULE)
        val schedule = find(main, Schedule::class.java) { it.items.isNotEmpty() }
        // getViewPosition maps the first item to its adapter position, which need not be 0.
        schedule.recyclerView.findViewHolderForAdapterPosition(schedule.getViewPosition(0))!!.itemView.performClick()
        val options = find(main, ScheduledPostOptions::class.java) { it.items.isNotEmpty() }
        // The seed's posts lie ahead, so none is shared at once.
        assertEquals(listOf(Action.EDIT, Action.SCHEDULE, Action.DOWNLOAD), options.items.toList())
        // A post dated at the epoch lies in the past, which satisfies SHARE's condition.
        assertTrue(Action.SHARE.condition(ScheduledPost().apply { scheduledDates = listOf(Date(0)) }))

        // Item 0 is EDIT.
        options.onItemClick(View(main), 0)
        var started: android.content.Intent? = null
        // The intent is captured inside the condition because each nextStartedActivity call takes
        // it off the queue.
        assertTrue(idleUntil { started = shadowOf(main).nextStartedActivity; started != null })
        assertEquals(DesignEditorActivity::class.java.name, started!!.component!!.className)
        // "201" is the project id of the first seeded post.
        assertEquals("201", started!!.getStringExtra("argProjectId"))
    }

    @Test
    fun aTeamMembersOptionsWriteHimAndShowHisDetails() {
        val bob = TeamMember(7L, userCompanyId()).apply { name = "Bob"; email = "bob@example.com"; userId = 2002L; details = mapOf("phone" to "555-0101") }
        // Bob is put in the cache under the user's company before the screens are built, so the
        // team list shows him.
        Cache.teamMembers[userCompanyId()] = listOf(bob)
        val main = main()
        // This command makes main start TeamActivity; the started intent is polled for below.
        Event("cmdInviteTeam").send(0L)
        var opened: Intent? = null
        assertTrue(idleUntil { opened = shadowOf(main).nextStartedActivity; opened != null })
        val team = Robolectric.buildActivity(TeamActivity::class.java, opened).setup().get()
        val list = team.findViewById<ListView>(R.id.lvTeamMembers)
        list.performItemClick(null, 0, 0L)
        val options = find(team, UserOptions::class.java) { it.items.isNotEmpty() }
        // Both titles are built from the member's name.
        assertEquals(listOf("Email Bob", "Details of Bob"), options.items.map { it.title })

        options.onItemClick(View(team), 0)
        var mail: Intent? = null
        assertTrue(idleUntil { mail = shadowOf(team).nextStartedActivity; mail != null })
        assertEquals(Intent.ACTION_SENDTO, mail!!.action)
        // In a mailto uri, the scheme-specific part is the address.
        assertEquals("bob@example.com", mail!!.data!!.schemeSpecificPart)

        list.performItemClick(null, 0, 0L)
        // The second tap opens a new sheet, and isAdded skips the one from the first tap; item 1
        // is Details.
        find(team, UserOptions::class.java) { it.items.isNotEmpty() && it.isAdded }.onItemClick(View(team), 1)
        assertTrue(idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        // Each entry in the details map appears as "key: value".
        assertEquals("phone: 555-0101", message.text.toString())
    }

    @Test
    fun aTemplatesAutomationPickerAutomatesItAfterItsIntro() {
        val main = main()
        pickCreateTabFormat(main)
        val templates = find(main, Templates::class.java)
        // Templates load later, so the list is polled for a non-premium RestrictedTemplate.
        assertTrue(idleUntil { templates.items.any { it is RestrictedTemplate && !it.isPremium } })
        val position = templates.items.indexOfFirst { it is RestrictedTemplate && !it.isPremium }
        val template = templates.items[position] as RestrictedTemplate
        // What the list sends for a tapped template that can be automated.
        Event("cmdShowTemplateAutomationPicker", number = position, id = template.id).send(0L)
        val options = find(main, TemplateOptions::class.java) { it.items.isNotEmpty() }
        // AUTOMATION comes first, so position 0 below picks it.
        assertEquals(listOf(TemplateAction.AUTOMATION, TemplateAction.VIEW, TemplateAction.EDITOR), options.items.toList())

        // This onItemClick takes the position first and the view second.
        options.onItemClick(0, View(main))
        assertTrue(idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var started: Intent? = null
        assertTrue(idleUntil { started = shadowOf(main).nextStartedActivity; started != null })
        assertEquals(TemplateAutomationActivity::class.java.name, started!!.component!!.className)
        // The template's id is passed as the TEMPLATE_ID long extra; 0 is returned when it is
        // missing.
        assertEquals(template.id, started!!.getLongExtra("TEMPLATE_ID", 0L))
    }
}
