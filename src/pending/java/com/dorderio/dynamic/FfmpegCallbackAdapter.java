package com.dorderio.dynamic;

import com.arthenica.ffmpegkit.m_2;
import com.arthenica.ffmpegkit.n;

/**
 * Keeps no state; every message goes to logFfmpegMessage, and the int constructor argument is
 * ignored.
 */
public final class FfmpegCallbackAdapter implements n {
    public FfmpegCallbackAdapter() {}

    public FfmpegCallbackAdapter(int i) {}

    // Functions -------------------------------------------------------------------------------------------------------

    @Override
    public void a(m_2 message) {
        FfmpegTools$init$1.logFfmpegMessage(message);
    }
}
