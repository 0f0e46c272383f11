package com.dorderio.core.util

/** A step of an activity's life, as handed to the activity callbacks. */
enum class ActivityEvent { CREATED, STARTED, RESUMED, PAUSED, STOPPED, SAVE_INSTANCE_STATE, DESTROYED }
