package com.dorderio.app.activity.main

import com.dorderio.app.activity.SkippableContainerActivity

/** The app's settings: the screen that its intent names ("extra_screen"), closed by the up button. */
class SettingsActivity : SkippableContainerActivity()
