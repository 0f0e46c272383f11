package com.dorderio.app.utilities

import de.greenrobot.event.EventBus

/** Has [subscriber] get the events posted on the app's event bus (its onEvent* methods); twice is once. */
fun registerForEvents(subscriber: Any) {
    val bus = EventBus.getDefault()
    if (!bus.isRegistered(subscriber)) bus.register(subscriber)
}

/** Stops the events to [subscriber]; nothing happens if it gets none. */
fun unregisterFromEvents(subscriber: Any) {
    val bus = EventBus.getDefault()
    if (bus.isRegistered(subscriber)) bus.unregister(subscriber)
}

fun registerListener(listener: Any) = registerForEvents(listener)

fun unregisterListener(listener: Any) = unregisterFromEvents(listener)

/** Has [listener] hear of the user's upgrade (the "cmdNotifyProUnlocked" command) on the event bus. */
fun registerUpgradeListener(listener: Any) = registerForEvents(listener)

fun unregisterUpgradeListener(listener: Any) = unregisterFromEvents(listener)
