package com.dorderio.core.activity

/** An activity whose screens sit beside a navigation drawer; drawer lists load at once. */
abstract class DrawerActivity : ToolbarActivity()
