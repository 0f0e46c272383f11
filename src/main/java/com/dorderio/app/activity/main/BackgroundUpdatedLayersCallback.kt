/*
 * Receives the prepared background layers and swaps the tracked background for the first entry
 * with a URL, in both the element list and the layers list. It then refreshes the actions and
 * sends a cmdAddLayers event. When no entry has a URL, it selects the background in the editor web
 * view and removes the layers fragment if one is shown.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Event

class BackgroundUpdatedLayersCallback(
    private val activity: DesignEditorActivity,
    private val backgroundElement: EditorElement
) : ((List<EditorElement>) -> Unit) {
    override fun invoke(backgrounds: List<EditorElement>) {
        // Cleared first, so the redo flag is reset whichever branch runs, even when the element is
        // no longer in the list.
        activity.isRedoing = false
        val i = activity.elements.indexOf(backgroundElement)

        // Nothing else happens if the original background element has left the list since this
        // callback was created.
        if (i > -1) {
            val updatedBackground = backgrounds.find { it.url != null }

            if (updatedBackground != null) {
                activity.elements[i] = updatedBackground

                val backgroundLayerIndex = activity.layers.indexOfFirst { it.type == ElementType.background }

                if (backgroundLayerIndex > -1)
                    // Replaces the layers list with an edited copy rather than mutating the
                    // existing list.
                    activity.layers = activity.layers.toMutableList().also { it[backgroundLayerIndex] = updatedBackground }

                activity.setElementActions(EditorActivity.getElementActions(3, activity, null, false))

                // Carries the new background's id and the background itself as the only element,
                // sent with 0L.
                Event(
                    "cmdAddLayers",
                    updatedBackground.id,
                    elements = listOf(updatedBackground)
                ).send(0L)
            } else {
                val fragment = activity.getLayersFragment()
                val wv = activity.webView

                // Both branches select the background. The fragment branch also removes the layers
                // fragment with commitAllowingStateLoss, so the commit does not throw after the
                // activity state has been saved.
                if (fragment != null) {
                    wv?.callEditor("select", "background")
                    activity.supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
                } else wv?.callEditor("select", "background")
            }
        }
    }
}
