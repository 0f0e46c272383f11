package com.dorderio.app.fragments

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.dorderio.app.BottomTab
import com.dorderio.app.SignedInRun
import com.dorderio.app.activity.main.FormatOrderActivity
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.activity.main.PageOrderActivity
import com.dorderio.app.fragments.create.FormatOrder
import com.dorderio.app.fragments.home.Home
import com.dorderio.app.model.CreateFlow
import com.dorderio.app.model.Event
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.KEY_USER_JSON
import com.dorderio.app.utilities.storedAccount
import com.dorderio.app.utilities.userPrefs
import com.dorderio.app.widget.AddFormat
import com.dorderio.app.widget.CreatePicker
import com.dorderio.core.activity.ContainerActivity
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import com.solrelix.dorderio.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog

/** My projects' pages button, a friend followed from his profile, and custom formats made from Home's create flow, and the settings of their section, which order and tick the format sections and remove a custom format. */
@RunWith(RobolectricTestRunner::class)
class ProjectsFollowFormatTest : SignedInRun() {

    @Test
    fun aProjectRowsPagesButtonOpensItsPageOrder() {
        val main = main()
        main.selectTab(BottomTab.PROJECTS)
        val projects = find(main, UserProjects::class.java) { it.recyclerView.findViewHolderForAdapterPosition(it.headerCount()) != null }
        val row = projects.recyclerView.findViewHolderForAdapterPosition(projects.headerCount())!!.itemView
        val project = projects.items.first() as Project
        row.findViewById<View>(R.id.bPages).performClick()
        var pages: Intent? = null
        assertTrue(idleUntil {
            pages = generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.component?.className == PageOrderActivity::class.java.name }
            pages != null
        })
        assertEquals(project.designId, JSONObject(pages!!.getStringExtra("argProject")!!).optString("design_id"))
    }

    @Test
    fun aFriendFollowedFromHisProfileShowsAsFollowedThereAndInFindFriends() {
        ConnectActivity.lastSearch = ""
        ConnectActivity.searchQuery = ""
        val connect = Robolectric.buildActivity(ConnectActivity::class.java, Intent(context, ConnectActivity::class.java)).setup().get()
        connect.findViewById<ListView>(R.id.lvLocalContacts).performItemClick(null, 0, 0L)
        connect.searchInput.setText("dan")
        assertTrue(idleUntil { connect.adapter.values.map { it.name } == listOf("Dana") })
        val dana = connect.adapter.values[0]
        // His profile, opened from his row, shows whether the user follows him.
        connect.findViewById<ListView>(R.id.lvFacebookOrPlatformUsers).performItemClick(null, 0, 0L)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var opened: ShadowActivity.IntentForResult? = null
        assertTrue(idleUntil { opened = shadowOf(connect).nextStartedActivityForResult; opened != null })
        val container = Robolectric.buildActivity(ContainerActivity::class.java, opened!!.intent).setup().get()
        val screen = find(container, FriendProjects::class.java) { it.view != null }
        val button = screen.requireView().findViewById<TextView>(R.id.bProfileAction)
        assertTrue(idleUntil { screen.isIdle() && screen.followStatus == 1 })
        button.performClick()
        assertTrue(idleUntil { screen.followStatus == 3 })
        assertTrue(stored("friends/getfollowingforapp/0/1000").contains("2004"))
        assertEquals(context.getString(R.string.unfollow), button.text.toString())
        // Back in find friends, his row shows the follow.
        shadowOf(connect).receiveResult(opened!!.intent, Activity.RESULT_OK, null)
        assertEquals(91, dana.status)
    }

    @Test
    fun homeWithOnlyTheCustomSectionTickedShowsIt() {
        userPrefs.edit().putString(KEY_USER_JSON, storedAccount!!.put("features", JSONObject().put("function_edit_pdf", true)).toString()).commit()
        val main = main()
        val home = find(main, Home::class.java) { it.view != null }
        makeCustomSize(main, "720", "1280", 0)
        assertTrue(idleUntil { home.items.any { it.campaignIdString == "CUSTOM_FORMATS" } })
        // Every other section unticked in the format order.
        com.dorderio.app.utilities.unselectedFormats = com.dorderio.app.model.Cache.campaigns.filter { !it.isCustom }.map { it.id }.toSet()
        home.reloadItems()
        assertTrue(home.items.any { it.campaignIdString == "CUSTOM_FORMATS" })
    }

    /** Makes a custom size in the Custom size form of Home's create sheet, its unit the [unit]th of the back-end's. */
    private fun makeCustomSize(main: MainActivity, width: String, height: String, unit: Int) {
        // As the getting-started card's "create your first project" asks.
        Event("cmdFabPressed").post(0L)
        val picker = find(main, CreatePicker::class.java) { it.recyclerView.childCount > 0 }
        val custom = picker.items.indexOfFirst { it.flow == CreateFlow.CUSTOM_FORMAT }
        picker.recyclerView.findViewHolderForAdapterPosition(custom)!!.itemView.performClick()
        val dialog = find(main, AddFormat::class.java) { it.view != null }
        // The unit buttons come once the back-end's units are known.
        assertTrue(idleUntil { (dialog.unitToggleGroup?.childCount ?: 0) > 0 })
        dialog.unitToggleGroup!!.check(dialog.unitToggleGroup!!.getChildAt(unit).id)
        dialog.requireView().findViewById<EditText>(R.id.etWidth).setText(width)
        dialog.requireView().findViewById<EditText>(R.id.etHeight).setText(height)
        dialog.requireView().findViewById<View>(R.id.bCreate).performClick()
        assertTrue(idleUntil { dialog.view == null })
    }

    /** The format order that Home's custom section's settings button opens, and the intent that opened it. */
    private fun openFormatOrder(main: MainActivity, home: Home): Pair<ShadowActivity.IntentForResult, FormatOrder> {
        val section = home.viewPosition(home.items.indexOfFirst { it.campaignIdString == "CUSTOM_FORMATS" })
        home.recyclerView.scrollToPosition(section)
        assertTrue(idleUntil { home.recyclerView.findViewHolderForAdapterPosition(section) != null })
        home.recyclerView.findViewHolderForAdapterPosition(section)!!.itemView.findViewById<View>(R.id.bSettings).performClick()
        var opened: ShadowActivity.IntentForResult? = null
        assertTrue(idleUntil {
            opened = generateSequence { shadowOf(main).nextStartedActivityForResult }.firstOrNull { it.intent.component?.className == FormatOrderActivity::class.java.name }
            opened != null
        })
        val screen = Robolectric.buildActivity(FormatOrderActivity::class.java, opened!!.intent).setup().get()
        return opened!! to find(screen, FormatOrder::class.java) { it.recyclerView.childCount > 0 }
    }

    /** The sizes that the custom section at [row] lists once expanded. */
    private fun customSizes(order: FormatOrder, row: Int): List<String> {
        order.recyclerView.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.bExpand).performClick()
        assertTrue(idleUntil { order.items.size > 3 })
        return order.items.filterIsInstance<LayoutFormat>().map { it.sizeText }
    }

    @Test
    fun customSizesMadeFromHomesCreateFlowShowTheCustomFormatsSectionWhoseSettingsOrderTickAndRemoveThem() {
        // Home offers its sheet of ways to make something to an account that may edit PDFs (else the Create tab opens).
        userPrefs.edit().putString(KEY_USER_JSON, storedAccount!!.put("features", JSONObject().put("function_edit_pdf", true)).toString()).commit()
        val main = main()
        val home = find(main, Home::class.java) { it.view != null }
        makeCustomSize(main, "720", "1280", 0)
        assertTrue(idleUntil { home.items.any { it.campaignIdString == "CUSTOM_FORMATS" } })
        makeCustomSize(main, "90", "50", 1)
        // The back-end keeps both among the user's custom formats.
        assertTrue(idleUntil { stored("formats").contains("90.0x50.0mm") })
        // Its settings button opens the format order on the user's sections, each ticked, the custom one listing both sizes.
        val (opened, order) = openFormatOrder(main, home)
        val screen = order.requireActivity()
        assertEquals(listOf("Social media" to true, "Print" to true, "Custom size" to true), order.items.map { it.name to it.selected })
        assertEquals(listOf("720 x 1280 px", "90 x 50 mm"), customSizes(order, 2))
        // One size's remove button takes it off the screen and out of the back-end's formats.
        order.recyclerView.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.bRemove).performClick()
        assertTrue(idleUntil { !stored("formats").contains("720.0x1280.0px") && order.items[2].formats.size == 1 })
        assertEquals(listOf("90 x 50 mm"), order.items.filterIsInstance<LayoutFormat>().map { it.sizeText })
        order.collapseSection(2)
        // Print dragged above Social media, as the list's touch helper hands the drag on; kept once the activity has its result.
        val rows = order.recyclerView
        val drag = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
            .get((0 until rows.itemDecorationCount).map { rows.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()) as ItemTouchHelper.Callback
        val print = rows.findViewHolderForAdapterPosition(1)!!
        assertTrue(drag.onMove(rows, print, rows.findViewHolderForAdapterPosition(0)!!))
        drag.clearView(rows, print)
        assertTrue(idleUntil { shadowOf(screen).resultCode == Activity.RESULT_OK })
        // Print unticked: Home, handed the result as the screen closes, no longer shows it.
        assertTrue(idleUntil { rows.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.tvName)?.text?.toString() == "Print" })
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<CheckBox>(R.id.cbActive).performClick()
        screen.finish()
        shadowOf(main).receiveResult(opened.intent, shadowOf(screen).resultCode, null)
        assertTrue(idleUntil { home.items.none { it.campaignIdString == "PRINTABLE_FORMATS" } })
        assertTrue(home.items.any { it.campaignIdString == "SOCIAL_MEDIA" } && home.items.any { it.campaignIdString == "CUSTOM_FORMATS" })
        // Opened again from Home's settings button, the screen lists Print first, unticked, and only the size that is left.
        val again = openFormatOrder(main, home).second
        assertEquals(listOf("Print" to false, "Social media" to true, "Custom size" to true), again.items.map { it.name to it.selected })
        assertEquals(listOf("90 x 50 mm"), customSizes(again, 2))
    }
}
