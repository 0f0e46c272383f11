/*
 * A thumbnail binder that ignores its Project; ProjectViewHolderBindAction passes it to
 * setupAsCover.
 */
package com.dorderio.app.activity.adapter

import dorderio.mobile.app.data.Project

object ProjectViewHolderBindEmpty : (Project) -> Unit {
    override fun invoke(p1: Project) {}
}
