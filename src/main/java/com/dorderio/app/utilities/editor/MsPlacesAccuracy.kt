package com.dorderio.app.utilities.editor

/** How finely a duration in seconds is shown and typed: the decimal [places] of its seconds. */
enum class MsPlacesAccuracy(val places: Int) {
    /** Half seconds: one decimal place ("2.5"). */
    MS_500(1)
}
