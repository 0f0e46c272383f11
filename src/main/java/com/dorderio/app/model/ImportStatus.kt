package com.dorderio.app.model

/**
 * The state of a PDF import or conversion that waits for the user, kept as JSON in the user's prefs:
 * the command ([event]) that tells the screens of it, the [action] offered on it and its [message].
 */
class ImportStatus(
    var event: String? = null,
    var action: FileAction? = null,
    var message: String? = null,
    var pending: Boolean = false
) {
    fun isPending(): Boolean = pending

    fun updateMessage(message: String) {
        this.message = message
    }
}
