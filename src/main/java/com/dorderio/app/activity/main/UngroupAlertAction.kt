/*
 * Sets up the ungroup confirmation alert with an ungroup button that carries out the ungroup and a
 * cancel button.
 */
package com.dorderio.app.activity.main

import com.solrelix.dorderio.R
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementAction
import com.dorderio.core.util.AlertBuilder

internal class UngroupAlertAction(
    private val activity: DesignEditorActivity,
    private val item: ElementAction,
    private val elements: List<EditorElement>,
    private val callerId: Int
) : Function1<AlertBuilder, Unit> {

    override fun invoke(builder: AlertBuilder) {
        // The confirm action gets the same activity, item, elements and caller id, so it works on
        // this selection.
        builder.positiveButton(R.string.action_ungroup, UngroupConfirmAction(activity, item, elements, callerId))
        builder.negativeButton(android.R.string.cancel, CancelDialogAction)
    }
}
