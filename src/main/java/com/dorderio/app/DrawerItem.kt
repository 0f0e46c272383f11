/*
 * Lists the entries of the app's navigation drawer. Each entry carries a title string, whether it
 * is a root destination, whether its page shows a carousel and a scroll container, and an optional
 * test key. As a Navigable, every entry turns itself into an intent carrying its ordinal and finds
 * its menu item through an id resource derived from its own name. By default it also looks up its
 * page among the configured pages by that name. A few entries override the page, the title or
 * availability.
 */
package com.dorderio.app

import android.content.Intent
import android.view.MenuItem

import com.solrelix.dorderio.R
import com.dorderio.app.utilities.isAssetsTitleEnabled
import com.dorderio.app.utilities.isProjectsCarouselEnabled
import com.dorderio.app.utilities.test.TestKey
import com.dorderio.app.utilities.test.mainNavigationHeader
import com.dorderio.core.base.Config
import com.dorderio.core.base.Navigable
import com.dorderio.core.base.getIdentifier
import com.dorderio.core.util.toResourceName
import com.google.android.material.navigation.NavigationView

/**
 * showScrollContainer defaults to showCarousel, so an entry that sets only the carousel flag gets
 * a scroll container too.
 */
enum class DrawerItem(
    override val titleId: Int,
    override val isRoot: Boolean = false,
    val showCarousel: Boolean = false,
    val showScrollContainer: Boolean = showCarousel,
    val testKey: TestKey? = null
) : Navigable {
    HOME(R.string.home, true, true) {
        override fun isAvailable() = BottomTab.HOME.availability()
    },

    PDFS(R.string.my_pdfs, true, true) {
        override val screen = Screen.USER_PROJECTS
    },

    IMPORT_PDF(R.string.plus_pdf, true),

    CONVERT(R.string.convert, true),

    VIDEOS(R.string.my_videos, true, true) {
        override val screen = Screen.USER_PROJECTS
    },

    /**
     * The carousel flag comes from isProjectsCarouselEnabled, evaluated once as a constructor
     * argument when the enum is initialised.
     */
    PROJECTS(R.string.my_projects, true, isProjectsCarouselEnabled) {
        override val screen = Screen.USER_PROJECTS
    },

    CREATE(R.string.templates, true),

    IMAGES(R.string.images, true),

    SCHEDULE(R.string.my_posts, true),

    /**
     * The title is a getter, so it follows isAssetsTitleEnabled at each read instead of being
     * fixed at construction.
     */
    BRAND_ASSETS(R.string.my_assets, true) {
        override val titleId
            get() = if (isAssetsTitleEnabled) R.string.assets else super.titleId
    },

    QUICK_BOOKS(R.string.quick_books, true),

    MORE(R.string.more, true),

    SETTINGS(R.string.settings, testKey = mainNavigationHeader.button.settings),

    TEAM(R.string.team, testKey = mainNavigationHeader.button.team),

    REPORT_ISSUE(R.string.report_an_issue, testKey = mainNavigationHeader.button.reportIssue),

    REQUEST_FEATURE(R.string.request_a_feature, testKey = mainNavigationHeader.button.requestFeature),

    RATE(R.string.rate_s, testKey = mainNavigationHeader.button.rateApp),

    HELP_CENTER(R.string.help_center, testKey = mainNavigationHeader.button.helpCenter),

    TERMS(R.string.terms_of_service, testKey = mainNavigationHeader.button.terms),

    PRIVACY(R.string.privacy_policy, testKey = mainNavigationHeader.button.privacy),

    /** The maker's other apps; last, so that the positions of the other items stay as they were. */
    APPS(R.string.apps) {
        override val screen = Screen.TOUR_MORE_APPS
    };

    /**
     * Position is the ordinal, so moving or inserting an entry changes the position of every entry
     * after it.
     */
    override val position get() = ordinal

    override fun toIntent(): Intent = Intent().putExtra("extra_drawer_item", position)

    /**
     * The id is resolved by name at each read, from the entry name converted with toResourceName.
     */
    override val menuId: Int
        get() = getIdentifier(name.toResourceName(), "id")

    override fun isAvailable() = true

    override fun findMenuItem(view: NavigationView): MenuItem = view.menu.findItem(menuId)

    // The configured page registered under this item's name
    override val screen get() = com.dorderio.core.base.CoreConfig.pages.single { it.getName() == name }

    /** Whether the list of the user's projects that this item opens places ads among them. */
    fun showsAds() = this == PDFS || this == VIDEOS || this == PROJECTS
}
