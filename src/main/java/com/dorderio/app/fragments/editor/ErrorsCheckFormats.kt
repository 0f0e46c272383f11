/*
 * Passes the formats-loaded flag unchanged to the page's checkFormats and adds nothing else.
 */
package com.dorderio.app.fragments.editor

internal suspend fun PageOrder.checkFormatsError(formatsLoaded: Boolean) {
    checkFormats(formatsLoaded)
}
