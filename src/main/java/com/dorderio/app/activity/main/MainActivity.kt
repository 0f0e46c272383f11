package com.dorderio.app.activity.main

import android.content.Intent
import android.os.Bundle
import com.dorderio.app.BottomTab
import com.dorderio.app.DrawerItem
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.core.activity.DrawerActivity
import com.google.android.material.tabs.TabLayout
import com.solrelix.dorderio.R
import dagger.hilt.android.AndroidEntryPoint

/**
 * The main screen: the bottom tabs that [BottomTab] lists for this app and account, each showing
 * the screen of the [DrawerItem] of its name in the container. A redirect to a tab (see
 * [RedirectTarget.TAB]) selects it.
 */
@AndroidEntryPoint(DrawerActivity::class)
class MainActivity : Hilt_MainActivity() {
    /** The tabs shown, in their order. */
    val tabs: List<BottomTab> by lazy { BottomTab.entries.filter { it.availability() } }

    val bottomTabs: TabLayout get() = findViewById(R.id.bottomTabs)

    override fun getLayoutResource() = R.layout.activity_main

    override fun createView(savedInstanceState: Bundle?) {
        tabs.forEach { bottomTabs.addTab(bottomTabs.newTab().setText(DrawerItem.valueOf(it.name).titleId).setTag(it), false) }
        bottomTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.tag as BottomTab)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) { (tab.tag as BottomTab).handleSelected() }
        })
        // A tab that does its own action (BottomTab.onSelected) has no screen to start on
        if (savedInstanceState == null) selectTab(redirectedTab(intent)?.takeIf { it.onSelected == null } ?: tabs.first())
        if (savedInstanceState == null) openRedirectedUpgrade(intent)
        if (savedInstanceState == null) openRedirectedDigitalCard(intent)
        if (savedInstanceState == null) openRedirectedFile(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        redirectedTab(intent)?.let(::selectTab)
        openRedirectedUpgrade(intent)
        openRedirectedDigitalCard(intent)
        openRedirectedFile(intent)
    }

    /** Selects [tab], which shows its screen. */
    fun selectTab(tab: BottomTab) = bottomTabs.getTabAt(tabs.indexOf(tab).coerceAtLeast(0))?.select()

    /** Shows [tab]'s screen in the container, unless the tab does its own action instead. */
    fun showTab(tab: BottomTab) {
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
            RedirectTarget.ADD_VIDEO.lowerCaseName -> (param as? RedirectTarget.RedirectParams)?.let { file ->
                com.dorderio.app.model.VideoProject.create(this, file.path, false, file.extension == "gif", null, null) { project, _ ->
                    project?.open(this)
                }
            }
        }
    }
}
