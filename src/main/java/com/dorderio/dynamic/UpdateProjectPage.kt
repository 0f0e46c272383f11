/*
 * Sends an update event for a single project page, chosen by index.
 */
package com.dorderio.dynamic

import com.dorderio.app.model.CommandEvent

fun PspdfCoordinator.updateProjectPage(pageIndex: Int) =
    CommandEvent("cmdUpdateProjectPage", number = pageIndex, project = project).send()
