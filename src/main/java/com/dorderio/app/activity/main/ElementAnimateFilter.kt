/*
 * Predicate that keeps only element actions whose type is Animate, for use in filtering.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.ElementActionType

object ElementAnimateFilter : (ElementAction) -> Boolean {

    override fun invoke(it: ElementAction): Boolean {
        return it.type == ElementActionType.Animate
    }
}
