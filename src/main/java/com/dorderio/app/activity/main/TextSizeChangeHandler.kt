/*
 * Stateless callback that sends one cmdTextSizeChanged event with the new size, marked temporary
 * when fromValue is true.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event

object TextSizeChangeHandler : (Float, Boolean) -> Unit {
    override fun invoke(newSize: Float, fromValue: Boolean) {
        Event(
            command = "cmdTextSizeChanged",
            size = newSize,
            temporary = fromValue
        ).send(0L)
    }
}
