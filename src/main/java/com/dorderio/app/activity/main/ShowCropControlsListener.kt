/*
 * Shows crop controls for one element. It marks the editor as ready and registers crop end and
 * cancel listeners, which both pass the element id to the select listener. It then shows decline
 * and accept actions for that element.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ActionItem
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.ElementType

class ShowCropControlsListener(private val activity: DesignEditorActivity, private val hideCropControls: SelectElementListener) : Function1<String, Unit> {
    override fun invoke(elementId: String) {
        // If no canvas element has the id, the last element is used, and with no elements nothing
        // more happens.
        activity.isEditorReady = true

        (activity.getCanvasElements().firstOrNull { it.id == elementId } ?: activity.getCanvasElements().lastOrNull())?.let { element ->
            activity.getEditorHelper()?.addEventListener(if (element.type == ElementType.background) "editor.background.crop.end" else "editor.image.crop.end") { _, _, _ -> hideCropControls(element.id) }
            // Background elements listen for the background crop events, and every other type
            // listens for the image crop events.
            activity.getEditorHelper()?.addEventListener(if (element.type == ElementType.background) "editor.background.crop.cancel" else "editor.image.crop.cancel") { _, _, _ -> hideCropControls(element.id) }
            activity.showActionItems(listOf(ActionItem(ElementActionType.Decline, element), ActionItem(ElementActionType.Accept, element)))
        }
    }
}
