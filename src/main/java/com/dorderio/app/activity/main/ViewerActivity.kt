package com.dorderio.app.activity.main

import android.os.Bundle
import com.dorderio.app.Screen
import com.dorderio.app.model.CommandEvent
import com.dorderio.core.activity.ContainerActivity
import de.greenrobot.event.EventBus

/** Shows a project or template to look at: the viewer overview screen with the intent's extras as its arguments. */
class ViewerActivity : ContainerActivity() {
    override val startScreen get() = Screen.VIEWER_OVERVIEW

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Opens the PDF that the overview asks for ("cmdRequestOpenedPdf", its sender in [CommandEvent.index]) and
     * hands the project back with its pages read ("cmdGotOpenedPdf").
     */
    fun onEventMainThread(event: CommandEvent) {
        if (event.command != "cmdRequestOpenedPdf") return
        event.project?.loadPages(this) { opened ->
            if (opened != null) CommandEvent("cmdGotOpenedPdf", index = event.index, project = opened).send()
        }
    }
}
