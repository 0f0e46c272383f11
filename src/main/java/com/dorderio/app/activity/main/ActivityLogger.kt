package com.dorderio.app.activity.main

import com.dorderio.core.util.L

/** Logs the steps of a screen's flow under its tag. */
object ActivityLogger {
    fun log(tag: String, message: String) = L.info("$tag$message")
}
