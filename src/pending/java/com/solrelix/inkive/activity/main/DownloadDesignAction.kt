/*
 * Casts the browser's numeric argument to an Int and runs DownloadPageAction with it as the page
 * index in doAsync.
 */
package com.solrelix.inkive.activity.main

import org.jetbrains.anko.doAsync

internal class DownloadDesignAction(val activity: EdgelessEditorActivity) {

    operator fun invoke(it: Any?) {
        val templateId = (it as Number).toInt()
        activity.doAsync { DownloadPageAction(this@DownloadDesignAction, templateId).invoke(this) }
    }

}
