package com.dorderio.app.utilities

// How many of the app's activities exist and are in front, kept by the app's lifecycle callbacks.

/** Activities created and not yet destroyed. */
@Volatile
var runningActivityCount = 0

/** Activities started and not yet stopped. */
@Volatile
var visibleActivityCount = 0
