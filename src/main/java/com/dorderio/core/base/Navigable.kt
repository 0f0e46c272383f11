package com.dorderio.core.base

import android.content.Intent
import android.view.MenuItem
import com.google.android.material.navigation.NavigationView

/** An item of the navigation drawer: its title, its menu item, and the screen it opens. */
interface Navigable {
    val titleId: Int

    /** A top-level destination, opened in place of the current screen rather than above it. */
    val isRoot: Boolean

    /** The item's place in the drawer, as drawer intents carry it. */
    val position: Int

    /** The intent that opens this item. */
    fun toIntent(): Intent

    /** The id of the item's menu entry. */
    val menuId: Int

    fun isAvailable(): Boolean

    fun findMenuItem(view: NavigationView): MenuItem

    /** The screen the item opens. */
    val screen: ScreenInfo
}
