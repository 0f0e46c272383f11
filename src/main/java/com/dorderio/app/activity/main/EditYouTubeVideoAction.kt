package com.dorderio.app.activity.main

/** The offer for a video that replaces a YouTube video: edit it for YouTube, or add it ([VideoChoiceAlert]). */
internal typealias EditYouTubeVideoAction = VideoChoiceAlert
