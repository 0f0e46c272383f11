package com.dorderio.app.fragments.create

import android.content.Intent
import android.view.View
import com.dorderio.app.Screen
import com.dorderio.app.fragments.finishWithResult
import com.dorderio.app.model.VideoPart
import com.dorderio.core.fragment.OptionItem
import com.dorderio.core.fragment.OptionsScreenFragment

/** The video parts that join two others (those with a transition title: blank frame, fade); a tap hands the chosen type back as "argVideoPartType". */
class VideoTransitionPicker : OptionsScreenFragment<VideoTransitionPicker.Transition>() {

    class Transition(val type: VideoPart.Type) : OptionItem {
        override val iconRes: Int get() = type.iconId
        override val titleRes: Int? get() = type.transitionTitleId
    }

    override val screen = Screen.VIDEO_TRANSITION_PICKER

    override fun defaultItems() = VideoPart.Type.values().filter { it.hasTransitionTitle() }.map(::Transition)

    override fun onItemClick(v: View, position: Int) {
        finishWithResult(Intent().putExtra("argVideoPartType", items[position].type.name))
    }
}
