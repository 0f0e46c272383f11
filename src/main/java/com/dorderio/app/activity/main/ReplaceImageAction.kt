/*
 * Posts the element action command to replace an image, with no delay.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.Event

internal object ReplaceImageAction : Function0<Unit> {
    override fun invoke() {
        Event("cmdExecuteElementAction", ElementActionType.ReplaceImage).post(0L)
    }
}
