package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorderio.app.Screen
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import com.dorderio.app.model.formatMinutes
import com.dorderio.app.utilities.registerForEvents
import com.dorderio.app.utilities.unregisterFromEvents
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.solrelix.dorderio.R
import java.io.File

/**
 * The audio parts of the video project being edited ("argProjectId"): each with its file's name,
 * where it starts in the video and how long it plays; kept up to date as parts come, change and go.
 */
class AudioParts : RecyclerScreenFragment<VideoPart>() {

    override val screen = Screen.AUDIO_PARTS

    private var project: VideoProject? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val id = arguments?.getString("argProjectId")
        project = VideoProject.storedProjects().find { it.id == id }
        registerForEvents(this)
    }

    override fun onDestroy() {
        unregisterFromEvents(this)
        super.onDestroy()
    }

    override fun defaultItems(): List<VideoPart> = project?.pages?.filter { it.isAudio }.orEmpty()

    override fun getItemLayout(viewType: Int) = R.layout.item_option

    override fun createViewHolder(v: View, viewType: Int) = object : ItemViewHolder(v) {
        override fun bind(position: Int, item: VideoPart) {
            val name = item.sourceUri?.let { File(it).name }.orEmpty()
            v.findViewById<TextView>(R.id.tvTitle)?.text =
                "$name  ${formatMinutes(item.positionTime)} (${formatMinutes(item.getPlayDuration())})"
        }
    }

    /** The parts of this screen's project were added, changed or removed: the list shows them anew. */
    fun onEventMainThread(event: CommandEvent) {
        when (event.command) {
            "cmdAddVideoPart", "cmdUpdateVideoPart", "cmdDeleteVideoPart", "cmdChangeVideoOrder", "cmdUpdateVideoProject" -> {
                val updated = event.data as? VideoProject ?: return
                if (updated.id != project?.id) return

                project = updated
                setItems(defaultItems())
            }
        }
    }
}
