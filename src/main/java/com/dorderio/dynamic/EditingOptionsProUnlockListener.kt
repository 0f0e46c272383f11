/*
 * Waits for the pro-unlock command, then stops listening and refreshes whichever of the two
 * editing options is selected, passing the shared flag reference, coordinator and both flags, with
 * a final argument of true.
 */
package com.dorderio.dynamic

import android.view.View
import android.widget.TextView
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.utilities.unregisterFromEvents
import kotlin.jvm.internal.Ref

@Suppress("FunctionName")
class EditingOptionsProUnlockListener(private val firstOption: View, private val secondOption: View, private val optionText: TextView, private val flagRef: Ref.ObjectRef<Boolean?>, private val coordinator: PspdfCoordinator, private val flagA: Boolean, private val flagB: Boolean) {
    fun onEventMainThread(event: CommandEvent) {
        if (event.name == "cmdNotifyProUnlocked") {
            // Unregistering first means each unlock triggers at most one refresh from this
            // listener.
            unregisterFromEvents(this)
            if (firstOption.isSelected)
                firstOption.refreshOptionState(optionText, flagRef, coordinator, flagA, flagB, true)
            else if (secondOption.isSelected)
                secondOption.refreshOptionState(optionText, flagRef, coordinator, flagA, flagB, true)
        }
    }
}
