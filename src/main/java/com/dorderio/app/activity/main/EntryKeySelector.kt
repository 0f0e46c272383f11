/*
 * Maps a license map entry to its string key, for use as a selector.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Licenseable

internal object EntryKeySelector : Function1<Map.Entry<String, Licenseable>, String> {
    override fun invoke(p1: Map.Entry<String, Licenseable>) = p1.key
}
