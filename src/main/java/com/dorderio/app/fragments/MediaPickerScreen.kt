package com.dorderio.app.fragments

import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.Media

/** A grid of media to pick from: a tap hands the item as [Media] to the picker with "cmdMediaSelected", for the "argMediaPickingFlow" flow. */
abstract class MediaPickerScreen<T> : GridScreen<T>() {

    val mediaPickingFlow: MediaPickingFlow?
        get() = arguments?.getString("argMediaPickingFlow")?.let { name -> MediaPickingFlow.values().firstOrNull { it.name == name } }

    abstract fun toMedia(item: T): Media

    override fun select(item: T) {
        CommandEvent("cmdMediaSelected", javaClass.simpleName, media = toMedia(item), mediaPickingFlow = mediaPickingFlow).send()
    }
}
