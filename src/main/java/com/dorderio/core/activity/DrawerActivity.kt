package com.dorderio.core.activity

/** An activity whose screens sit beside a navigation drawer; drawer lists load at once. */
abstract class DrawerActivity : ToolbarActivity() {
    /** The drawer item whose screen shows now; the activity sets it as the user picks one. */
    var selectedDrawerItem: Any? = null
}
