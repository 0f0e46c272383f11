/*
 * Holds one image id and starts background removal for it when invoked.
 */
package com.dorderio.app.activity.main

class BackRemovalStarter(
    private val activity: DesignEditorActivity,
    private val id: String,
) : () -> Unit {
    override fun invoke() {
        activity.startBackRemovalForSingleImage(id)
    }
}
