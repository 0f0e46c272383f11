/*
 * Adapts the FFmpegKit LogCallback interface so that each log message FFmpegKit delivers is
 * forwarded to LogCallbackInit's companion logging routine.
 */
package com.dorderio.dynamic;

import com.arthenica.ffmpegkit.Log;
import com.arthenica.ffmpegkit.LogCallback;

public final class FfmpegCallbackAdapter implements LogCallback {
    public FfmpegCallbackAdapter() {}

    /**
     * The int argument is ignored, so both constructors build the same stateless forwarder.
     */
    public FfmpegCallbackAdapter(int i) {}

    // Functions -------------------------------------------------------------------------------------------------------

    @Override
    public void apply(Log message) {
        LogCallbackInit.Companion.logFfmpegMessage(message);
    }
}
