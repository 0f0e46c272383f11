package com.dorderio.core.util

/** Video files the program plays and edits. */
class VideoProvider {
    companion object {
        /** A video to read from [path]. */
        class VideoSource(val path: String)
    }
}
