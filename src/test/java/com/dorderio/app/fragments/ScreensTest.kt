/*
 * Robolectric tests, each built on SignedInRun, that open one screen and drive it through its
 * views, dialogs, menus or events. They let the main looper run through idleUntil until the
 * expected state appears. Results are judged by what the screen shows, by flags and registrations,
 * and by what stored reports for a backend path. A few tests call the network layer or a single
 * helper directly and check what it sends or draws.
 */
package com.dorderio.app.fragments

import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import android.graphics.Color
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.BottomTab
import androidx.core.view.allViews
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitColors
import com.dorderio.app.fragments.library.BrandKitFolders
import com.dorderio.app.fragments.library.BrandKitTexts
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.fragments.library.BrandKitElementsWithPlaceholders
import com.dorderio.app.fragments.library.addBrandKitPalette
import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.model.cachedPalettes
import com.dorderio.app.utilities.toColorCode
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.jsonRequestBody
import com.dorderio.app.utilities.socialTargets
import com.dorderio.app.widget.NetworkPicker
import com.dorderio.app.Screen
import com.dorderio.app.SignedInRun
import com.dorderio.app.activity.main.ExportActivity
import com.dorderio.app.fragments.home.Home
import com.dorderio.app.fragments.template.TemplateSection
import com.dorderio.app.model.Page
import com.dorderio.app.model.Project
import com.dorderio.app.model.RestrictedTemplate
import com.dorderio.app.widget.ProjectOptions
import com.dorderio.core.base.pixelSize
import com.dorderio.core.util.putArgs
import com.dorderio.core.util.toJsonString
import com.solrelix.dorderio.R
import de.greenrobot.event.EventBus
import android.graphics.Bitmap
import android.os.Looper
import android.view.MenuItem
import android.view.WindowManagerGlobal
import android.widget.ListView
import com.dorderio.app.Dorderio
import com.dorderio.app.fragments.editor.ColorsType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.network.ApiImpl
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.requestBatch
import com.dorderio.core.base.colorToHex
import com.dorderio.core.util.Ambiance
import com.dorderio.core.util.AmbientCircleTransformation
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import org.json.JSONArray
import org.junit.Assert.assertFalse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The screens' jobs and the faults seen in them, each met where a user meets it. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest : SignedInRun() {

    @Test
    fun aFormatsTemplatesShowInTheCreateTabAndOneOpens() {
        val main = main()
        pickCreateTabFormat(main)
        val templates = find(main, Templates::class.java)
        // Waits for at least one restricted template, so indexOfFirst below cannot return -1.
        assertTrue(idleUntil { templates.items.any { it is RestrictedTemplate } })
        // Opening one makes a design of it and starts the editor on it.
        templates.onItemClick(templates.items.indexOfFirst { it is RestrictedTemplate }, View(main))
        var opened: Intent? = null
        // The format picked first opened its own templates' screen (a container activity) before.
        assertTrue(idleUntil { opened = shadowOf(main).nextStartedActivity?.takeUnless { it.component?.className == com.dorderio.core.activity.ContainerActivity::class.java.name }; opened != null })
        assertTrue(opened!!.component!!.className.endsWith("DesignEditorActivity"))
    }

    @Test
    fun homesCarouselsShowTheirTemplatesAndLeaveTheBusWithTheirScreen() {
        val main = main()
        val home = find(main, Home::class.java) { it.items.isNotEmpty() }
        val sections = ArrayList<TemplateSection>()
        // Sections are gathered afresh each round from the attached rows, so rows recycled between
        // rounds are not counted twice. The wait passes only when every attached carousel holds a
        // restricted template.
        assertTrue(idleUntil {
            sections.clear()
            val list = home.recyclerView
            for (i in 0 until list.childCount)
                ((list.getChildViewHolder(list.getChildAt(i)) as? Home.TemplateSectionViewHolder)?.section)?.let(sections::add)
            sections.isNotEmpty() && sections.all { section -> section.items.any { it is RestrictedTemplate } }
        })
        // While home is shown, every carousel section must be registered on the default EventBus.
        assertTrue(sections.all { EventBus.getDefault().isRegistered(it) })
        main.selectTab(BottomTab.CREATE)
        idleUntil { !home.isAdded }
        // Once the Create tab has replaced home, none of the same section objects may still be
        // registered, or they would keep receiving bus events after their screen is gone.
        assertTrue(sections.none { EventBus.getDefault().isRegistered(it) })
    }

    @Test
    fun aProjectsOptionReachesTheProjectsScreenThatOpenedThem() {
        val main = main()
        main.selectTab(BottomTab.PROJECTS)
        // Only a project with a remoteId is used, and find waits until such a project is listed.
        val projects = find(main, UserProjects::class.java) { list -> list.items.any { (it as? Project)?.remoteId != null } }
        val project = projects.items.first { (it as? Project)?.remoteId != null } as Project
        projects.showOptions(project, null)
        val options = find(main, ProjectOptions::class.java) { it.items.isNotEmpty() }
        // The first option is taken; it succeeds when the stored body of the designs path contains
        // based_on.
        options.onItemClick(View(main), 0)
        assertTrue(idleUntil { stored("brand/companies/dorderio/designs").contains("based_on") })
    }

    @Test
    fun anExportOptionSharesTheDesign() {
        val project = Project().apply { title = "Card"; pages = arrayListOf(Page().apply { url = baseUrl + "pages/1.jpg" }) }
        val activity = Robolectric.buildActivity(ExportActivity::class.java,
            Intent(context, ExportActivity::class.java).putExtra("argProject", project.toJsonString())).setup().get()
        val options = find(activity, ExportOptions::class.java)
        // The apps that take a picture (Robolectric's package manager can't list them here).
        val target = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "org.example.share"; name = "Share"; nonLocalizedLabel = "Share"; applicationInfo = ApplicationInfo() }
        }
        // The list is replaced with this one entry, so position 0 below is that target.
        options.setItems(listOf(ResolveItem(target, context.packageManager)))
        options.onItemClick(View(activity), 0)
        // Idling the main looper lets the work posted by the click run before the latest dialog is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNotNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun followingAFriendFollowsThroughTheBackend() {
        val main = main()
        val friend = Screen.FRIEND_PROJECTS.create()
        // The id under "item" is the one later expected in the friends/add body and in
        // profileUserId.
        putArgs(friend, "item" to "2000", "argInt" to 1)
        main.replaceScreen(friend, R.id.container)
        val screen = find(main, FriendProjects::class.java) { it.view != null }
        screen.requireView().findViewById<View>(R.id.bProfileAction).performClick()
        // Waits for followStatus to reach the asserted value, then checks that the follow request
        // carried the friend's id.
        assertTrue(idleUntil { screen.followStatus == 3 })
        assertTrue(stored("friends/add").contains("2000"))
    }

    @Test
    fun aFriendsProjectsLeaveTheAppsLanguageAndTabletFlagAlone() {
        val main = main()
        main.replaceScreen(putArgs(Screen.FRIEND_PROJECTS.create(), "item" to "2000", "argInt" to 1), R.id.container)
        find(main, FriendProjects::class.java) { it.view != null }
        // Opening a friend's screen may set only profileUserId from its "item" argument; the
        // app-wide language and tablet flag must still read as asserted.
        assertEquals("", Dorderio.currentLanguage)
        assertFalse(Dorderio.isTablet)
        assertEquals("2000", Dorderio.profileUserId)
    }

    @Test
    fun aColourIsAddedToTheBrandKitPaletteFromItsMenu() {
        val main = main()
        // The first palette held for the library is handed to the screen as a JSON string under
        // argPalette.
        val spring = JSONArray(stored("brand/companies/dorderio/library/palettes")).getJSONObject(0)
        main.replaceScreen(putArgs(Screen.COLORS.create(), "argType" to ColorsType.DEFAULT.ordinal, "argPalette" to spring.toString(),
            "argBrandKitContext" to BrandKitContext.EDITOR_COMPANY_ASSETS.ordinal), R.id.container)
        val colors = find(main, Colors::class.java) { it.recyclerView.childCount > 0 }
        // The first colour's hex is taken before the click, so it can be looked for in the stored
        // palettes afterwards.
        val hex = colorToHex(colors.items[0])
        colors.onItemClick(0, colors.recyclerView.getChildAt(0))
        shadowOf(Looper.getMainLooper()).idle()
        // The menu's entries, in the popup's list
        val menu = WindowManagerGlobal.getInstance().windowViews.flatMap { it.allViews.toList() }.filterIsInstance<ListView>().last()
        // first throws if the menu has no add_to_brand_kit entry, which fails the test at this
        // point.
        val add = (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as MenuItem).itemId == R.id.add_to_brand_kit }
        menu.performItemClick(null, add, 0L)
        // Adding the colour must bring the screen's palette to three colours.
        assertTrue(idleUntil { colors.palette!!.colors.size == 3 })
        assertTrue(stored("brand/companies/dorderio/library/palettes").contains(hex))
    }

    @Test
    fun aFormInABatchOfCallsGoesAsItsFields() {
        // A form POST and a GET with no body (Unit) are sent together in one batch.
        val calls = listOf<Triple<String, MethodType, Any>>(
            Triple("friends/add", MethodType.POST, FormBody.Builder().add("id", "2000").build()),
            Triple("user/credit", MethodType.GET, Unit)
        )
        runBlocking { ApiImpl(context).requestBatch<JSONObject>(calls, parseErrorResponse = false, ignore403 = false) }
        // The first batched entry's body must be the form's url-encoded fields, id=2000.
        assertEquals("id=2000", JSONArray(stored("business/batch")).getJSONObject(0).getString("body"))
    }

    @Test
    fun aJsonBodyOfASingleBatchedCallGoesAsItIs() {
        val call = Triple<String, MethodType, Any>("user/notes", MethodType.POST, jsonRequestBody(JSONObject().put("text", "Open daily"))!!)
        // A batch of one call is checked at user/notes itself, and its text field must arrive
        // unchanged.
        runBlocking { ApiImpl(context).requestBatch<JSONObject>(listOf(call), parseErrorResponse = false, ignore403 = false) }
        assertEquals("Open daily", JSONObject(stored("user/notes")).getString("text"))
    }

    @Test
    fun aProfilePicturesAmbientColourReachesItsView() {
        val view = View(context)
        // The callback paints the view with the ambient colour the transformation finds.
        val transformation = AmbientCircleTransformation("profile", Color.GRAY, Ambiance.LIGHT_VIBRANT) { view.setBackgroundColor(it) }
        // The picture is transformed later, off the main thread, when little else holds the listener.
        val collected = java.lang.ref.WeakReference(Any())
        // Loops until a fresh, otherwise unreachable object is reclaimed, so at least one
        // collection has run before transform is called; the loop would spin forever if that
        // object were never collected.
        while (collected.get() != null) System.gc()
        // An 8 by 8 bitmap filled with red gives the transformation a colour to find.
        transformation.transform(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) })
        shadowOf(Looper.getMainLooper()).idle()
        // A background exists only if the callback ran once the main looper was idled.
        assertNotNull(view.background)
    }

    @Test
    fun brandKitPaletteColoursAreAddedChangedAndRemoved() {
        val main = main()
        main.replaceScreen(Screen.BRAND_KIT_COLORS.create(), R.id.container)
        val colors = find(main, BrandKitColors::class.java) { it.view != null }
        // Assigned inside the wait below when the palettes row is first found.
        lateinit var holder: BrandKitElementsWithPlaceholders<*>.PalettesViewHolder
        assertTrue(idleUntil {
            val list = colors.recyclerView
            val found = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
                .filterIsInstance<BrandKitElementsWithPlaceholders<*>.PalettesViewHolder>().firstOrNull()?.also { holder = it }
            // Ready only when the context has cached palettes and the row has drawn at least one
            // palette.
            found != null && colors.brandKitContext.cachedPalettes?.isNotEmpty() == true && found.itemView.findViewById<LinearLayout>(R.id.llPalettes).childCount > 0
        })
        // Each change ends by reading the palettes again (the row's progress shows meanwhile); a read still under
        // way when the next change is made would lay the server's older list over it.
        val settled = { holder.itemView.findViewById<View>(R.id.progress).visibility != View.VISIBLE }
        val palette = colors.brandKitContext.cachedPalettes!!.first()
        // In a palette row, child 0 is the name and child i+1 is colour i, as the checks below
        // show: tapping child 2 changes colors[1], and long-pressing child 1 leaves one colour.
        val row = holder.itemView.findViewById<LinearLayout>(R.id.llPalettes).getChildAt(0) as LinearLayout
        // A tap on a colour changes it in the colour editor; a long press removes one; a palette is added.
        row.getChildAt(2).performClick()
        val editor = find(main, ColorEditor::class.java) { it.dialog?.isShowing == true }
        // Red 0, green 0 and blue 255 make Color.BLUE, whose code is then expected in the palette
        // and in the stored colour.
        editor.requireView().findViewById<EditText>(R.id.etRed).setText("0")
        editor.requireView().findViewById<EditText>(R.id.etGreen).setText("0")
        editor.requireView().findViewById<EditText>(R.id.etBlue).setText("255")
        (editor.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(idleUntil { palette.colors[1].colorCode == Color.BLUE.toColorCode() && settled() })
        assertTrue(stored("brand/companies/dorderio/library/colors/612").contains(Color.BLUE.toColorCode()))
        row.getChildAt(1).performLongClick()
        // The palette started with two colours, so removing one leaves one.
        assertTrue(idleUntil { palette.colors.size == 1 && settled() })
        // addBrandKitPalette runs on the fragment's lifecycleScope, so it is cancelled if the
        // screen is destroyed.
        colors.lifecycleScope.launch { colors.addBrandKitPalette(BrandKitPalette(JSONObject().put("name", "Autumn")), holder) }
        // The one cached palette plus the added one make two.
        assertTrue(idleUntil { colors.brandKitContext.cachedPalettes!!.size == 2 && settled() })
        // A long press on a palette's name deletes it.
        row.getChildAt(0).performLongClick()
        // The palette object itself must no longer be in the cached list.
        assertTrue(idleUntil { palette !in colors.brandKitContext.cachedPalettes!! && settled() })
    }

    /** Types [text] into the latest dialog's field and takes it. */
    private fun answerDialog(text: String) {
        // Only the most recent dialog is used, so this must be called right after the dialog
        // opens.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The first EditText in the dialog's view tree takes the text.
        dialog.window!!.decorView.allViews.filterIsInstance<EditText>().first().setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun brandKitTextsAndFoldersAreAddedWithIdsOfTheirOwn() {
        val main = main()
        main.replaceScreen(Screen.BRAND_KIT_TEXTS.create(), R.id.container)
        // Waiting for an idle screen that is not loading keeps the first add from racing the
        // initial load.
        val texts = find(main, BrandKitTexts::class.java) { it.view != null && it.isIdle && !it.loading }
        for (text in listOf("Open daily", "Fresh bread")) {
            texts.onAddClick()
            answerDialog(text)
            // Each text is waited for before the next is added, so the two adds never overlap.
            assertTrue(idleUntil { texts.items.any { it.content == text } })
        }
        // fetchItems(0) reads the list anew, and comparing as sets ignores the order.
        assertEquals(setOf("Open daily", "Fresh bread"), texts.fetchItems(0)!!.map { it.content }.toSet())

        // The folders screen is opened on the image assets page.
        main.replaceScreen(putArgs(Screen.BRAND_KIT_FOLDERS.create(), "page" to BrandKitAssetType.IMAGE.ordinal), R.id.container)
        val folders = find(main, BrandKitFolders::class.java) { it.view != null && it.isIdle && !it.loading }
        for (name in listOf("Menus", "Flyers")) {
            folders.requestAdd()
            answerDialog(name)
            assertTrue(idleUntil { folders.items.any { it.name == name } })
        }
        val (menus, flyers) = listOf("Menus", "Flyers").map { name -> folders.items.first { it.name == name } }
        CommandEvent("cmdMoveBrandKitElement", element = menus, obj = flyers).post()
        // The moved folder must leave the screen's list.
        assertTrue(idleUntil { menus !in folders.items })
        // The stored Menus folder must name Flyers' id as its parent_id.
        assertEquals(flyers.id, JSONObject(stored("brand/companies/dorderio/library/folders/${menus.id}")).getLong("parent_id"))
        // Each folder must get a nonzero id of its own from its add.
        assertTrue(flyers.id != 0L && flyers.id != menus.id)
    }

    @Test
    fun aDesignSharedWithATeamMemberStaysTickedAndIsTakenBack() {
        val main = main()
        val project = Project().apply { id = "201"; title = "Summer menu"; permissions = mutableListOf() }
        main.replaceScreen(putArgs(Screen.TEAM.create(), "argProject" to project.toJsonString()), R.id.container)
        // Waits until the first member's row is bound to a Team.ViewHolder.
        val team = find(main, Team::class.java) { it.recyclerView.findViewHolderForAdapterPosition(it.adapterPositionOf(0)) is Team.ViewHolder }
        val holder = team.recyclerView.findViewHolderForAdapterPosition(team.adapterPositionOf(0)) as Team.ViewHolder
        // Whether the member's box is ticked once his row is drawn again.
        @Suppress("UNCHECKED_CAST")
        fun tickedWhenRedrawn() = (team.recyclerView.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>)
            .bindViewHolder(holder, holder.bindingAdapterPosition).let { holder.checkBox.isChecked }
        val permissions = "brand/companies/dorderio/designs/201/permissions"
        holder.checkBox.performClick()
        // After the first click, the member's address must be in the stored permissions and the
        // rebound box ticked.
        assertTrue(idleUntil { stored(permissions).contains("bea@example.com") && tickedWhenRedrawn() })
        holder.checkBox.performClick()
        // The second click must empty the stored permissions to an empty JSON array and untick the
        // box.
        assertTrue(idleUntil { stored(permissions) == "[]" && !tickedWhenRedrawn() })
    }

    @Test
    fun aConnectedNetworksProfileJoinsTheTargetsConnectedBefore() {
        val main = main()
        main.replaceScreen(Screen.NETWORK_PICKER.create(), R.id.container)
        // Waits until networks are listed before any event is posted.
        find(main, NetworkPicker::class.java) { it.items.isNotEmpty() }
        for (network in listOf(App.TWITTER, App.PINTEREST)) {
            // The backend's sign-in page of the network tells the app that the user signed in there.
            Event("cmdSocialNetworkAuthenticated", number = network.ordinal, flag = true).post()
            // Each network is confirmed by its toast before the next event is posted, so the two
            // are added in order.
            assertTrue(idleUntil { ShadowToast.showedToast(context.getString(R.string.added_s1_from_s2, "ann", network.displayName())) })
        }
        // The targets must keep the order the networks were connected in, earlier one first.
        assertEquals(listOf(App.TWITTER, App.PINTEREST), socialTargets().map { it.network() })
    }

    /**
     * The xxhdpi qualifier raises the display density, so each dp spans more pixels.
     */
    @Test @Config(qualifiers = "xxhdpi")
    fun colourGridsFillTheDisplayWidth() {
        val colors = Colors()
        // One column is a circle's diameter plus its margin on both sides.
        val column = pixelSize(R.dimen.color_circle_diameter) + 2 * pixelSize(R.dimen.color_circle_margin)
        // The usable width is the display width less 24 dp, turned into pixels with the display
        // density.
        val width = context.resources.displayMetrics.widthPixels - (24 * context.resources.displayMetrics.density).toInt()
        // The span count must be the largest that fits: the columns fill the width and leave less
        // than one column spare. With a width of 888 px and a column of 100 px, only 8 passes,
        // since 800 lies in 789..888.
        assertTrue(colors.spanCount * column in (width - column + 1)..width)
    }
}
