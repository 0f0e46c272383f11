package com.dorderio.app.feature.gallaVex

import android.widget.TextView
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.utilities.aiImagesEnabled

/** A media picker that also offers images made by AI, in the screen of an [AiScreenHandler]. */
interface AiPickerHost {
    /** What the picker was opened for; the AI images are made for it. */
    var mediaPickingFlow: MediaPickingFlow

    /** The label above the picker's "add images" button. */
    val addImagesLabel: TextView?

    /** How many items the page shown holds. */
    val pageCount: Int

    /** How many AI images may be added at once, unless the picker says otherwise. */
    val defaultSelectionLimit: Int get() = 1

    /** How many AI images may be added at once. */
    val selectionLimit: Int

    /** How many images may be asked of the AI in a row; by default as many as may be added. */
    val requestLimit: Int get() = selectionLimit

    /** True when the account may have images made by AI. */
    fun isAiAvailable(): Boolean = aiImagesEnabled()

    /** True when the AI screen is to be made with the picker, before the user asks for it. */
    val preloadAi: Boolean get() = isAiAvailable()

    /** Told when the page shown has nothing to pick. */
    fun onPickerEmpty()

    /** Lets the user pick a colour for the AI image, starting from [selectedColor]. */
    fun openColorPicker(selectedColor: Int?)

    /** Ends the AI screen once its images are added or it is left. */
    fun finishAiFlow()
}
