/*
 * Flags the part as reversed, runs its post-update against the project, then sends a
 * cmdVideoPartReversed event carrying the part's page index.
 */
package com.dorderio.dynamic

import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject

fun markPartReversed(part: VideoPart, project: VideoProject) {
    part.reverse = true
    part.postUpdate(project, true)

    CommandEvent(
        command = "cmdVideoPartReversed",
        optionalArg = project.pages.indexOf(part),
        item = part,
        data = project
    ).send()
}
