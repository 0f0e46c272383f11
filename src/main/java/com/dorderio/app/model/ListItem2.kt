package com.dorderio.app.model

/**
 * The options-list row under the name that the convert screen uses.
 */
typealias ListItem2 = ListItem
