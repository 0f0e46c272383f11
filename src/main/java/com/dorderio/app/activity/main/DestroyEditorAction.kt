/*
 * No-argument callback that calls destroyEditor on the given activity within the companion's
 * scope.
 */
package com.dorderio.app.activity.main


internal class DestroyEditorAction(
    private val activity: DesignEditorActivity
) : Function0<Unit> {

    override fun invoke() {
        DesignEditorActivity.Companion.run {
            activity.destroyEditor()
        }
    }
}
