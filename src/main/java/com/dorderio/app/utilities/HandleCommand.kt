package com.dorderio.app.utilities

import com.dorderio.app.model.CommandEvent
import com.dorderio.core.activity.ToolbarActivity

/**
 * Hands [event], a command that a screen did not handle itself, to this activity's own command
 * handler: its onEventMainThread(CommandEvent), the method that the event bus calls. An activity
 * without one ignores the command.
 */
fun ToolbarActivity.handleCommand(event: CommandEvent) {
    javaClass.methods
        .firstOrNull { it.name == "onEventMainThread" && it.parameterTypes.singleOrNull() == CommandEvent::class.java }
        ?.invoke(this, event)
}
