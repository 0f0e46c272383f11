package com.dorderio.app.activity.main

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.os.bundleOf
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.dorderio.app.BottomTab
import com.dorderio.app.DrawerItem
import com.dorderio.app.Screen
import com.dorderio.app.activity.PhotoPickerActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.Support
import com.dorderio.app.utilities.appName
import com.dorderio.app.utilities.contactSupport
import com.dorderio.app.utilities.fetchFormats
import com.dorderio.app.utilities.installApp
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.base.gson
import com.dorderio.core.util.withArguments
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import de.greenrobot.event.EventBus
import org.json.JSONObject
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.core.activity.DrawerActivity
import com.google.android.material.tabs.TabLayout
import com.solrelix.dorderio.R
import dagger.hilt.android.AndroidEntryPoint

/**
 * The main screen: the bottom tabs that [BottomTab] lists for this app and account, each showing
 * the screen of the [DrawerItem] of its name in the container, and a drawer with an entry per
 * available [DrawerItem]. A redirect to a tab (see [RedirectTarget.TAB]) selects it.
 */
@AndroidEntryPoint(DrawerActivity::class)
class MainActivity : Hilt_MainActivity() {
    /** The tabs shown, in their order. */
    val tabs: List<BottomTab> by lazy { BottomTab.entries.filter { it.availability() } }

    val bottomTabs: TabLayout get() = findViewById(R.id.bottomTabs)

    val navigation: NavigationView get() = findViewById(R.id.navigation)

    val drawerLayout: DrawerLayout get() = findViewById(R.id.drawerLayout)

    val fab: FloatingActionButton get() = findViewById(R.id.fab)

    private val drawerToggle by lazy { ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close) }

    override fun getLayoutResource() = R.layout.activity_main

    override fun createView(savedInstanceState: Bundle?) {
        tabs.forEach { bottomTabs.addTab(bottomTabs.newTab().setText(DrawerItem.valueOf(it.name).titleId).setTag(it), false) }
        bottomTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.tag as BottomTab)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) { (tab.tag as BottomTab).handleSelected() }
        })
        DrawerItem.entries.forEach { it.findMenuItem(navigation).isVisible = it.isAvailable() }
        DrawerItem.RATE.findMenuItem(navigation).title = getString(R.string.rate_s, appName())
        navigation.setNavigationItemSelectedListener { menuItem ->
            drawerLayout.closeDrawers()
            showDrawerItem(DrawerItem.entries.first { it.menuId == menuItem.itemId })
            true
        }
        drawerLayout.addDrawerListener(drawerToggle)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        drawerToggle.syncState()
        fab.setOnClickListener { Event("cmdFabPressed").send(0L) }
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // A tab that does its own action (BottomTab.onSelected) has no screen to start on
        if (savedInstanceState == null) selectTab(redirectedTab(intent)?.takeIf { it.onSelected == null } ?: tabs.first())
        if (savedInstanceState == null) openRedirectedUpgrade(intent)
        if (savedInstanceState == null) openRedirectedDigitalCard(intent)
        if (savedInstanceState == null) openRedirectedFile(intent)
        if (savedInstanceState == null) openRedirect(intent)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem) = drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item)

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        redirectedTab(intent)?.let(::selectTab)
        openRedirectedUpgrade(intent)
        openRedirectedDigitalCard(intent)
        openRedirectedFile(intent)
        openRedirect(intent)
    }

    /** Selects [tab], which shows its screen. */
    fun selectTab(tab: BottomTab) = bottomTabs.getTabAt(tabs.indexOf(tab).coerceAtLeast(0))?.select()

    /** Shows [tab]'s screen in the container, unless the tab does its own action instead. */
    fun showTab(tab: BottomTab) {
        selectedDrawerItem = DrawerItem.valueOf(tab.name)
        // The add button shows again where the new screen asks for it ("cmdShowFab")
        fab.visibility = View.GONE
        if (!tab.handleSelected()) replaceScreen(DrawerItem.valueOf(tab.name).screen.create(), R.id.container)
    }

    /** The shown tab that [intent] redirects to, if any. */
    private fun redirectedTab(intent: Intent?): BottomTab? {
        if (intent?.getStringExtra(RedirectTarget.KEY_TARGET) != RedirectTarget.TAB.lowerCaseName) return null
        val name = (intent.getSerializableExtra(RedirectTarget.KEY_PARAMS) as? List<*>)?.firstOrNull()?.toString()
        return tabs.firstOrNull { it.name.equals(name, ignoreCase = true) }
    }

    /** Opens the premium screen when [intent] redirects to the upgrade (see [RedirectTarget.UPGRADE]), for the reason that it names. */
    private fun openRedirectedUpgrade(intent: Intent?) {
        if (intent?.getStringExtra(RedirectTarget.KEY_TARGET) != RedirectTarget.UPGRADE.lowerCaseName) return
        val params = intent.getSerializableExtra(RedirectTarget.KEY_PARAMS) as? List<*>
        val reason = params?.firstOrNull()?.toString()
        // The "business" flow sells the business plans on their own screen
        val screen = if (params?.getOrNull(1) == "business") com.dorderio.app.activity.UpgradeBusinessActivity::class.java
        else com.dorderio.app.activity.PremiumFeaturesActivity::class.java
        startActivity(Intent(this, screen).putExtra("argReason", reason ?: "Upgrade"))
    }

    /** Opens the user's digital cards when [intent] redirects to them (see [RedirectTarget.DIGITAL_CARD], the "digital_card" push). */
    private fun openRedirectedDigitalCard(intent: Intent?) {
        if (intent?.getStringExtra(RedirectTarget.KEY_TARGET) != RedirectTarget.DIGITAL_CARD.lowerCaseName) return
        startActivity(Intent(this, com.dorderio.app.activity.businesscard.CardOnboardingActivity::class.java).putExtra("argScreen", com.dorderio.app.Screen.DIGITAL_CARDS))
    }

    /**
     * Opens what [intent] redirects to with a file: the PDF project that it names ([RedirectTarget.PDF],
     * the project's id) in the viewer, or a video handed over ([RedirectTarget.ADD_VIDEO] with its
     * [RedirectTarget.RedirectParams]) as a new video project in the video editor.
     */
    private fun openRedirectedFile(intent: Intent?) {
        val param = (intent?.getSerializableExtra(RedirectTarget.KEY_PARAMS) as? List<*>)?.firstOrNull() ?: return
        when (intent.getStringExtra(RedirectTarget.KEY_TARGET)) {
            RedirectTarget.PDF.lowerCaseName -> com.dorderio.app.model.savedProject(param.toString())?.let {
                startActivity(Intent(this, ViewerActivity::class.java).putExtra("argProject", it.toJsonString()))
            }
            RedirectTarget.ADD_VIDEO.lowerCaseName, RedirectTarget.ADD_TO_VIDEO.lowerCaseName -> (param as? RedirectTarget.RedirectParams)?.let { file ->
                com.dorderio.app.model.VideoProject.create(this, file.path, false, file.extension == "gif", null, null) { project, _ ->
                    project?.open(this)
                }
            }
        }
    }

    /**
     * Shows [item]: the bottom tab of its name where one is shown and not selected, else its screen
     * (a root item in place of the current one, another above it); the items without a screen do
     * what the program holds for them.
     */
    fun showDrawerItem(item: DrawerItem) {
        val tab = tabs.firstOrNull { it.name == item.name }
        if (tab != null && bottomTabs.selectedTabPosition != tabs.indexOf(tab)) selectTab(tab)
        else when (item) {
            DrawerItem.SETTINGS -> startActivity(Intent(this, SettingsActivity::class.java))
            DrawerItem.REPORT_ISSUE -> contactSupport(Support.LIVE_BUG)
            DrawerItem.REQUEST_FEATURE -> contactSupport(Support.FEATURE_REQUEST)
            DrawerItem.RATE -> installApp(packageName)
            // The program holds no address of its terms or privacy policy (see the README)
            DrawerItem.TERMS, DrawerItem.PRIVACY -> Unit
            else -> {
                selectedDrawerItem = item
                fab.visibility = View.GONE
                replaceScreen(item.screen.create(), R.id.container, addToBackStack = !item.isRoot)
            }
        }
    }

    /** A [DrawerItem] posted by a screen (Home's cards, ImportPdf, DigitalCards) shows it. */
    fun onEventMainThread(item: DrawerItem) = showDrawerItem(item)

    /** The commands of the screens that the main activity hosts. */
    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdShowConvertScreen" -> showDrawerItem(DrawerItem.CONVERT)
            "cmdShowFab" -> fab.visibility = View.VISIBLE
            "cmdHideFab" -> fab.visibility = View.GONE
            // The search takes the room of the bottom tabs while it is open
            "cmdSearchExpanded" -> bottomTabs.visibility = View.GONE
            "cmdSearchCollapsed" -> bottomTabs.visibility = View.VISIBLE
            // After the teams news, the drawer shows where Team is
            "cmdShowcaseBusiness" -> drawerLayout.openDrawer(GravityCompat.START)
            "cmdTryAiLogo" -> openAiImage("AI logo from ${event.id}", "LIBRARY_LOGO")
            // A design that the back-end made from a template opens when the app is in front (TemplateAutomation)
            "cmdPendingDesignReady" -> if (isInForeground) event.string?.let {
                startActivity(Intent(this, DesignEditorActivity::class.java).putExtra("argProjectId", it))
            }
        }
    }

    /** Opens [screen] with [args] in a container activity of its own, as a screen of a tab opens another. */
    private fun openScreen(screen: Screen, vararg args: Pair<String, Any?>) =
        startActivity(screen.toIntent().setClass(this, ContainerActivity::class.java).putExtras(bundleOf(*args)))

    /** Opens the photo picker's AI images for [flow] ("LIBRARY_IMAGE", "LIBRARY_LOGO"), for [reason]. */
    private fun openAiImage(reason: String?, flow: String) = startActivity(Intent(this, PhotoPickerActivity::class.java)
        .putExtra("item", "ADD_AI").putExtra("argMediaPickingFlow", flow).putExtra("argReason", reason))

    /**
     * Opens the other targets that [intent] redirects to, with their parameters: a format's templates,
     * or the format picker for a handed-over image; the convert screen; a template collection's
     * templates; the background removal, AI writing, images and logos; support for a reported item.
     */
    private fun openRedirect(intent: Intent?) {
        val params = intent?.getSerializableExtra(RedirectTarget.KEY_PARAMS) as? List<*> ?: emptyList<Any?>()
        val param = params.firstOrNull()
        when (intent?.getStringExtra(RedirectTarget.KEY_TARGET)) {
            RedirectTarget.FORMAT.lowerCaseName ->
                if (param is RedirectTarget.RedirectParams) startActivity(Intent(this, FormatSelectionActivity::class.java).putExtra(RedirectTarget.KEY_PARAMS, param))
                else if (param != null) fetchFormats {
                    Cache.formatsList.firstOrNull { it.id == param || it.numericId.toString() == param }
                        ?.let { openScreen(Screen.TEMPLATES, "argLayoutFormat" to gson.toJson(it)) }
                }
            RedirectTarget.CONVERT.lowerCaseName -> showDrawerItem(DrawerItem.CONVERT)
            RedirectTarget.TEMPLATE_COLLECTION.lowerCaseName -> if (param != null) fetchFormats {
                // The collection's templates in all its formats, as All templates opens a collection
                val collection = Cache.campaigns.firstOrNull { it.key.equals(param.toString(), true) || it.id == param }
                val allFormats = JSONObject().put("id", collection?.id ?: param).put("key", "${collection?.key ?: param}_ALL_FORMATS").put("title", collection?.title)
                openScreen(Screen.TEMPLATES, "argLayoutFormat" to allFormats.toString(), "argShowAll" to true)
            }
            RedirectTarget.REMOVE_BACKGROUND.lowerCaseName ->
                startActivity(Intent(this, PhotoPickerActivity::class.java).putExtra("argMediaPickingFlow", "REMOVE_BACKGROUND").putExtra("argShowHint", true))
            RedirectTarget.AI_WRITE.lowerCaseName -> replaceScreen(
                Screen.PULL_OUT_AI_TEXT.create().withArguments("argReason" to param, "item" to "ADD_AI"), R.id.container, addToBackStack = true)
            RedirectTarget.AI_IMAGE.lowerCaseName -> openAiImage(param?.toString(), "LIBRARY_IMAGE")
            RedirectTarget.AI_LOGO.lowerCaseName -> openAiImage(param?.toString(), "LIBRARY_LOGO")
            RedirectTarget.REPORT_ISSUE.lowerCaseName -> contactSupport(Support.LIVE_BUG, param?.toString())
        }
    }
}
