package com.dorderio.app.model

/**
 * The EventBus command event under its shorter name: subscribers of either name get the same events.
 */
typealias Event = CommandEvent
