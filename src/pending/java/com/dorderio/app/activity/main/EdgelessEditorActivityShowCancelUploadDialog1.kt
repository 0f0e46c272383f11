/*
 * Supplies the two buttons of an Anko alert asking whether to keep waiting for a photo upload in
 * the design editor; applying it to an AlertBuilder attaches both handlers to the alert.
 */
package com.dorderio.app.activity.main

import com.solrelix.dorderio.R
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.utilities.Logger
import de.greenrobot.event.EventBus
import org.jetbrains.anko.AlertBuilder

/**
 * Implementing Function1 lets an instance stand in wherever an AlertBuilder configuration lambda
 * is expected.
 */
internal class EdgelessEditorActivityShowCancelUploadDialog1(val activity: DesignEditorActivity, val onCancel: () -> Unit) : Function1<AlertBuilder<*>, Unit> {
    override fun invoke(alert: AlertBuilder<*>) {
        alert.apply {
            positiveButton(R.string.wait) {
                // Prefixing with templateId ties each choice in the log to its template.
                Logger.log("${activity.templateId}: Cancel or wait? Chose wait")
            }

            // Cancel posts the upload-cancel command before calling onCancel, while Wait only
            // logs.
            negativeButton(android.R.string.cancel) {
                Logger.log("${activity.templateId}: Cancel or wait? Chose cancel")
                EventBus.getDefault().post(CommandEvent("cmdPhotoUploadCancel"))
                onCancel()
            }
        }
    }
}
