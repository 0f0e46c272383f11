package com.dorderio.app.widget

import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.VideoProject

/** The video actions of the app's screens and the activities that host them. */
interface VideoAction {
    /** An activity that plays videos in its own player and picks the format of those it shows. */
    interface VideoActionHost {
        /** The player that plays a video in the activity, while there is one. */
        val player: Any?

        /** Whether the activity's player is ready to play. */
        val isAvailable: Boolean

        /** The file format in which the activity shows [project]; null keeps the project's own. */
        fun extensionFor(project: VideoProject): String?
    }

    /** An activity that picks videos, from the brand kit of [brandKitContext] among other places. */
    interface Callback {
        /** The brand kit whose videos the activity offers; null for none. */
        var brandKitContext: BrandKitContext?
    }
}
