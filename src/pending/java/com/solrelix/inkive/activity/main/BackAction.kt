/*
 * Lets the activity's own back handling serve as a reusable back action.
 */
package com.solrelix.inkive.activity.main

internal class BackAction(private val activity: EdgelessEditorActivity) : () -> Unit {

    private fun backShow() {
        activity.onBackPressed()
    }

    override fun invoke() = backShow()
}
