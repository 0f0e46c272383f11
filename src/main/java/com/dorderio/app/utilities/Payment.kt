package com.dorderio.app.utilities

import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.display
import com.dorderio.core.util.logError
import com.solrelix.dorderio.R
import org.json.JSONObject

/**
 * A purchase that a screen makes, as its failures are told over [activity]: the processor's or the
 * back-end's own message with a translation offered ([showCommonError]), or with an offer to write
 * to support ([showError]).
 */
interface Payment {
    /** The activity that the purchase is made in; null once it is gone. */
    val activity: ToolbarActivity?

    /** Shows the failure's [message]; one that the app did not localize ([notLocalized]) can be translated. */
    fun showCommonError(message: String, notLocalized: Boolean) {
        val activity = activity ?: return
        AlertBuilder(activity).apply {
            title = activity.getString(R.string.error)
            this.message = message
            ShowCommonErrorAlert(notLocalized, this@Payment, message)(this)
        }.display()
    }

    /** Tells that [errorSource] failed with [error] on the purchase [data], and offers to write to support about it. */
    fun showError(errorSource: String, error: String, data: JSONObject?) {
        logError(Exception("$errorSource payment error: $error ${data ?: ""}"))
        val activity = activity ?: return
        AlertBuilder(activity).apply {
            title = activity.getString(R.string.error)
            message = error
            positiveButton(activity.getString(R.string.contact_s, AppConfig.contactEmail())) { ShowErrorSupport(this@Payment, data, errorSource, error)() }
            negativeButton(android.R.string.cancel) {}
        }.display()
    }
}
