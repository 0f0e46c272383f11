/*
 * Passes the more-format-sections flag unchanged to the page's checkMoreFormats and nothing else.
 */
package com.dorderio.app.fragments.editor

internal suspend fun PageOrder.checkMoreFormatsError(moreFormatSectionsLoaded: Boolean) {
    checkMoreFormats(moreFormatSectionsLoaded)
}
