package com.dorderio.core.base

/** Names of intent extras that screens share. */
enum class IntentKeys(private val key: String) {
    /** The page a screen opens at, as screens read it from their "page" argument. */
    pageKey("page");

    fun key(): String = key
}
