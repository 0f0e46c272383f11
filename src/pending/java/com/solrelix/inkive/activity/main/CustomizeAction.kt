/*
 * Opens the activity's customize bottom sheet whenever it is invoked.
 */
package com.solrelix.inkive.activity.main

internal class CustomizeAction(private val activity: EdgelessEditorActivity) : () -> Unit {

    private fun customize() = EdgelessEditorActivity.showCustomizeBottomSheet(activity)

    override fun invoke() = customize()
}
