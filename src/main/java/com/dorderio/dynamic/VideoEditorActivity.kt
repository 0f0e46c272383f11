package com.dorderio.dynamic

import com.dorderio.app.Screen
import com.dorderio.core.activity.ContainerActivity

/** Edits a video project (the intent's "argProjectId"): shows the audio parts screen of that project. */
class VideoEditorActivity : ContainerActivity() {
    override val startScreen get() = Screen.AUDIO_PARTS
}
