package com.dorderio.app.utilities

/** True when the video tools are installed, which join several segments into one video. */
fun supportsSegments(): Boolean = AudioProbe.tools != null
