package com.dorderio.dynamic

import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject

fun markPartReversed(part: VideoPart, project: VideoProject) {
    part.setReversed(true)
    part.updateIn(project, true)

    // The index is taken after updateIn, and is -1 if the part is absent from parts().
    CommandEvent(
        command = "cmdVideoPartReversed",
        optionalArg = project.parts().indexOf(part),
        item = part,
        project = project
    ).send()
}
