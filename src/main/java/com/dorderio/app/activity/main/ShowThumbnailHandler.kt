/*
 * Sends the third callback argument, a string or null, as the data of a cmdShowThumbnail command
 * for the stored id.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.CommandEvent

class ShowThumbnailHandler(private val id: String?) : Function3<Any?, Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        val dataUrl = p3 as String?
        CommandEvent("cmdShowThumbnail", id, data = dataUrl).send(0L)
    }
}
