package com.dorderio.app

import com.solrelix.dorderio.R

/** View ids by screen, for the screens that find their views through a cache. */
object Ids {
    object ViewIds {
        val lvNativeShareMyProjects: Int get() = R.id.lvNativeShareMyProjects
        val progressBarNativeShare: Int get() = R.id.progressBarNativeShare
        val ivEditorDoneL: Int get() = R.id.ivEditorDoneL
        val ivEditorDoneP: Int get() = R.id.ivEditorDoneP
    }
}
