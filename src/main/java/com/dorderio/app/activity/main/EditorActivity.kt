package com.dorderio.app.activity.main

import com.dorderio.core.activity.ToolbarActivity

/** The base of the design editors: the activity that the pickers and brand kit panels add their elements to. */
abstract class EditorActivity : ToolbarActivity()
