/*
 * Creates an Android MediaRecorder bound to the given Context through a static factory method.
 */
package com.dorderio.dynamic;

import android.content.Context;
import android.media.MediaRecorder;

public final class MediaRecorderFactory {
    public static MediaRecorder newMediaRecorder(Context context) { return new MediaRecorder(context); }
}
