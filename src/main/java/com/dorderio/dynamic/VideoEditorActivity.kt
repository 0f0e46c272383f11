package com.dorderio.dynamic

import android.os.Bundle
import com.dorderio.app.Screen
import com.dorderio.core.activity.ContainerActivity

/** Edits a video project (the intent's "argProjectId"): shows the audio parts screen of that project. */
class VideoEditorActivity : ContainerActivity() {

    override fun createView(savedInstanceState: Bundle?) {
        super.createView(savedInstanceState)

        if (savedInstanceState == null)
            showFragment(Screen.AUDIO_PARTS.create().apply { arguments = Bundle(intent.extras ?: Bundle()) })
    }
}
