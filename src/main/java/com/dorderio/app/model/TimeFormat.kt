package com.dorderio.app.model

import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The time as a player shows it: "m:ss.S", with the hours in front ("h:mm:ss.S") when [maxMs], the
 * longest time shown beside it, reaches an hour.
 */
fun Long.formatAsPlaybackTime(maxMs: Long): String {
    val hours = TimeUnit.MILLISECONDS.toHours(this)
    val minutes = TimeUnit.MILLISECONDS.toMinutes(this) % 60
    val seconds = this / 1000 % 60
    val tenths = this / 100 % 10
    return if (maxMs >= TimeUnit.HOURS.toMillis(1)) String.format(Locale.ROOT, "%d:%02d:%02d.%d", hours, minutes, seconds, tenths)
    else String.format(Locale.ROOT, "%d:%02d.%d", TimeUnit.MILLISECONDS.toMinutes(this), seconds, tenths)
}

object TimeFormat {
    /** [timeMs] in the form that the longer of it and [otherMs] needs. */
    fun formatTime(timeMs: Long, otherMs: Long): String = timeMs.formatAsPlaybackTime(maxOf(timeMs, otherMs))
}
