/*
 * No-argument callback that retries the activity's save, with a reason naming the cleared shopping
 * cart and the captured parameters, keeping autoSave.
 */
package com.dorderio.app.activity.main

import org.json.JSONObject

internal class ClearCartSaveRetryAction(
    private val activity: DesignEditorActivity,
    private val autoSave: Boolean,
    private val joParams: JSONObject?
) : Function0<Unit> {

    override fun invoke() {
        DesignEditorActivity.Companion.run {
            activity.save("after clearing shopping cart due to invalid saving error $joParams", autoSave)
        }
    }
}
