package androidx.datastore.preferences.protobuf

import com.dorderio.app.model.CommandEvent

/**
 * The app's own event-bus helpers, kept under this short name: each sends a [CommandEvent] named by
 * its command.
 */
object a_2 {
    /** Posts the command [command] on the event bus, after [delayMillis] when it is positive. */
    @JvmStatic
    fun w(command: String, delayMillis: Long) = CommandEvent(command).post(delayMillis)
}
