/*
 * Decides which element actions are offered: background removal always passes, and any other
 * action passes only during print review and only if it is not one of the excluded editing types.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.ElementActionType

private class ApplicableElementActionFilter(private val activity: DesignEditorActivity) : Function1<ElementAction, Boolean> {
    override fun invoke(action: ElementAction): Boolean {
        val type = action.type
        // Example: with printReview false, only RemoveBackground returns true; with it true, Crop
        // still returns false while any unlisted type returns true.
        return type == ElementActionType.RemoveBackground || (
            activity.printReview && (
                type != ElementActionType.Delete &&
                type != ElementActionType.EditText &&
                type != ElementActionType.FontSize &&
                type != ElementActionType.SpacingAll &&
                type != ElementActionType.ReplaceImage &&
                type != ElementActionType.Crop
            )
        )
    }
}
