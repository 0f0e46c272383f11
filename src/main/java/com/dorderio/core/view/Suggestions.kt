package com.dorderio.core.view

/** Entries that a search field offers under what the user types. */
object Suggestions {
    /** An entry that stands for an action, known by its [key], and shows [text]. */
    data class Suggestion(val key: String, val text: String) {
        override fun toString() = text
    }
}
