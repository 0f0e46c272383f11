/*
 * A predicate that accepts only element actions whose type is RemoveBackground, for use when
 * filtering action lists.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.ElementActionType

object RemoveBackgroundFilter : (ElementAction) -> Boolean {
    override fun invoke(action: ElementAction): Boolean =
        action.type == ElementActionType.RemoveBackground
}
