package com.dorderio.core.util

/** An event of an activity's life that [com.dorderio.core.base.Config.ActivityCallbacks] hears about. */
interface ActivityEvent
