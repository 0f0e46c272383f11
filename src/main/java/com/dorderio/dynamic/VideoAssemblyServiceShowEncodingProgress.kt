package com.dorderio.dynamic

import androidx.core.app.NotificationCompat
import com.arthenica.ffmpegkit.Statistics
import java.io.File
import kotlin.jvm.internal.Ref

internal suspend fun VideoAssemblyService.showEncodingProgress(
    previousProgress: Double,
    statistics: Statistics,
    totalDuration: Long,
    cancelled: Ref.BooleanRef,
    file: File,
    progressUpdated: BooleanArray,
    path: String,
    notificationBuilder: NotificationCompat.Builder
) {
    // The encoding phase fills the progress left over after the previous phase
    val max = (((statistics.time.toLong().toDouble()) * (100.0 - previousProgress)) / totalDuration) + previousProgress
    // If the statistics time is half of totalDuration and previousProgress is 40, max is 40 + 60 / 2
    // = 70; the cap holds it at 100.
    val progress = Math.min(max.toInt(), 100)
    VideoAssemblyService.showProgress(cancelled, this, file, progressUpdated, path, notificationBuilder, progress, true)
}
