package com.dorderio.app.widget

import android.view.View
import com.dorderio.app.model.Event
import com.dorderio.app.model.VideoPart
import com.dorderio.core.fragment.OptionsDialogFragment

/** The sheet that a new video starts from (a video, an image or GIF, or a blank frame); the pick goes to the caller ("argCallerId") as "cmdExecuteAction". */
class VideoPartOptions : OptionsDialogFragment<VideoPart.Type>() {

    override fun defaultItems(): List<VideoPart.Type> {
        // The entries' titles read this flag: here they are the "start from" ones.
        VideoPart.Type.adding = false
        return listOf(VideoPart.Type.VIDEO, VideoPart.Type.IMAGE, VideoPart.Type.BLANK)
    }

    override fun onItemClick(v: View, position: Int) {
        Event("cmdExecuteAction", number = (arguments?.getLong("argCallerId") ?: 0L).toInt(), item = items[position]).send(0L)
        dismiss()
    }
}
