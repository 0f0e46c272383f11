/*
 * Runs ShareDesignDialogAction off the main thread and passes along the index it received.
 */
package com.solrelix.inkive.activity.main

import org.jetbrains.anko.doAsync

class ShareDesignAction(val activity: EdgelessEditorActivity) : (Int) -> Unit {

    override fun invoke(p1: Int) {
        activity.doAsync(task = ShareDesignDialogAction(this, p1))
    }

}
