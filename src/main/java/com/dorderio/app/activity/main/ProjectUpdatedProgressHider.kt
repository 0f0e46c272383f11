/*
 * Runs after a refetch and posts cmdHidePageOrderProgress only when the shared pageAdded flag is
 * set.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

class ProjectUpdatedProgressHider(private val pageAdded: Ref.BooleanRef) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        if (pageAdded.element)
            Event("cmdHidePageOrderProgress").post(0L)
    }
}
