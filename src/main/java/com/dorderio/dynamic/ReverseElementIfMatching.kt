/*
 * Toggles the element's reverse flag and reloads its cell only when a processed result exists
 * whose path, rangeFrom and rangeTo all equal the segment's path and trim bounds; otherwise it
 * does nothing.
 */
package com.dorderio.dynamic

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.VideoPart
import com.dorderio.core.util.VideoProvider

internal fun reverseElementIfMatching(
    result: VideoProvider.Companion.ProcessedVideo?,
    currentSegment: VideoPart, element: EditorElement, reloadCell: () -> Unit
) {
    if (result != null && currentSegment.path == result.path && result.rangeFrom == currentSegment.trimStart && result.rangeTo == currentSegment.trimEnd) {
        element.reverse = !element.reverse
        reloadCell()
    }
}
