package com.dorderio.core.base

/** How many of the app's activities run now (created and not yet destroyed): one more when a screen opened over the others. */
val runningActivities: Int get() = com.dorderio.app.utilities.runningActivityCount
