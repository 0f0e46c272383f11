package com.pspdfkit.internal.utilities.input

import android.content.Context
import android.hardware.input.InputManager
import com.pspdfkit.internal.utilities.ApplicationContextProvider
import java.util.Locale

internal object StylusManager {

    /**
     * Do we have a stylus device on this device
     *
     * @return true if we have a stylus device on this device
     */
    @JvmStatic
    fun hasStylusDevice(): Boolean {
        // This queries the input devices on every call and does not cache the result.
        val inputManager = ApplicationContextProvider.getApplicationContext()
            .getSystemService(Context.INPUT_SERVICE) as InputManager
        val devicesIds = inputManager.inputDeviceIds
        for (id in devicesIds) {
            // The lookup can return null if the device is removed after the ids were listed.
            val device = inputManager.getInputDevice(id)
            if (device != null) {
                val deviceName = device.name
                if (deviceName != null) {
                    // A device counts as a stylus when its name contains "pen" in any case.
                    // Locale.ROOT keeps the lowercasing the same on every locale.
                    if (deviceName.lowercase(Locale.ROOT).contains("pen")) {
                        return true
                    }
                }
            }
        }
        return false
    }
}
