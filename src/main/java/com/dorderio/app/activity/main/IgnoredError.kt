/*
 * Error callback that discards any Throwable without logging it.
 */
package com.dorderio.app.activity.main

internal object IgnoredError : Function1<Throwable, Unit> {
    override fun invoke(p1: Throwable) { }
}
