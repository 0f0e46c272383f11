package com.dorderio.app.model

import com.dorderio.core.base.appLocale
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat

/**
 * [ms] as seconds with up to [places] decimal places in the app's locale, trailing zeros dropped:
 * 2500 ms at 1 place is "2.5", 3000 ms "3". When [parts] has room, it receives the whole minutes,
 * the seconds left over and the milliseconds left over, in that order; an empty array asks for none.
 */
fun formatDuration(parts: LongArray, places: Int, ms: Long): String {
    val split = longArrayOf(ms / 60000L, ms % 60000L / 1000L, ms % 1000L)
    split.copyInto(parts, endIndex = minOf(parts.size, split.size))

    val seconds = BigDecimal.valueOf(ms).divide(BigDecimal.valueOf(1000L)).setScale(places, RoundingMode.HALF_UP)
    return NumberFormat.getNumberInstance(appLocale).apply {
        minimumFractionDigits = 0
        maximumFractionDigits = places
        isGroupingUsed = false
    }.format(seconds)
}

/** [ms] as minutes and seconds, "m:ss": 65000 ms is "1:05"; the milliseconds are dropped. */
fun formatMinutes(ms: Long): String {
    val totalSeconds = ms / 1000L
    return String.format(appLocale, "%d:%02d", totalSeconds / 60L, totalSeconds % 60L)
}
