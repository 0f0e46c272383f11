package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.android.vending.Inventory
import com.android.vending.Purchase
import com.dorderio.app.network.ApiResult
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.core.base.Prefs
import com.dorderio.core.util.AlertUtils
import com.solrelix.dorderio.R
import org.json.JSONObject
import androidx.annotation.StringRes
import com.dorderio.app.model.Size
import com.dorderio.core.util.iToastRes

/** The signed-in account and the helpers that screens reach through it. */
object AccountState {
    @JvmStatic
    fun userId(): String = com.dorderio.app.utilities.userId

    @JvmStatic
    fun getUserId(): String = userId()

    @JvmStatic
    fun companyId(): String = com.dorderio.app.utilities.companyId

    @JvmStatic
    fun userPrefsName(): String = com.dorderio.app.utilities.userPrefsName

    @JvmStatic
    fun isOffline(context: Context?): Boolean = com.dorderio.app.utilities.isOffline(context)

    /** Tells the user the message [resId] in a toast. */
    @JvmStatic
    fun showMessage(context: Context?, @StringRes resId: Int) = iToastRes(context, resId)

    @JvmStatic
    fun aspectFit(size: Size, container: Size, fraction: Float): Size = aspectFitSize(size, container, fraction)

    @JvmStatic
    fun isItalic(style: String?): Boolean = com.dorderio.app.utilities.isItalic(style)

    @JvmStatic
    fun fontWeight(style: String?): Int = com.dorderio.app.utilities.fontWeight(style)

    /** Lets [subscriber] hear the app's commands (its onEvent methods). */
    @JvmStatic
    fun register(subscriber: Any) = de.greenrobot.event.EventBus.getDefault().register(subscriber)

    @JvmStatic
    fun unregister(subscriber: Any) = de.greenrobot.event.EventBus.getDefault().unregister(subscriber)

    /** True in the PDF editor app, which sells weekly and monthly plans. */
    fun isPdfApp(): Boolean = isPdfEditorApp()

    fun isPremium(): Boolean = isPro

    /** The user's purchases of [skus] in [inventory]; with [validOnly], none whose order was found invalid on this device. */
    fun findPurchases(inventory: Inventory, skus: List<String>, validOnly: Boolean): List<Purchase> {
        val invalid = Prefs.getStringSet(Prefs.get(null), "prefsKeyInvalidOrderIds")
        return skus.mapNotNull { inventory.getPurchase(it) }.filter { !validOnly || it.orderId !in invalid }
    }

    /**
     * Sends [purchase] to the back-end ("payments/purchase"), which checks it, and hands its answer
     * to [onResult]. An accepted purchase unlocks the pro features on this device.
     */
    fun validatePurchase(purchase: Purchase, activity: FragmentActivity, onResult: (ApiResult<JSONObject>) -> Unit) {
        val body = JSONObject().put("processor", "google").put("product", purchase.sku).put("order_id", purchase.orderId)
            .put("token", purchase.token).put("receipt", purchase.originalJson)
        FirestarterK(activity.lifecycleScope, "payments/purchase", body.toRequestBody(), methodType = MethodType.POST) { result ->
            if (result.isSuccess)
                unlockPro()
            onResult(result)
        }
    }

    /** Tells that billing can't be used here; [onClose] runs when the message closes, [onFeedback] when the user reports it. */
    fun showIabErrorDialog(activity: Activity, onClose: () -> Unit, onFeedback: () -> Unit) {
        AlertUtils.show(AlertUtils.alert(activity, R.string.in_app_billing_is_unavailable, null) {
            positiveButton(android.R.string.ok) { onClose() }
            negativeButton(activity.getString(R.string.contact_s, AppConfig.contactEmail())) { onFeedback() }
        })
    }

    /** Tells that billing can't be used here. */
    fun show(activity: Activity) = showIabErrorDialog(activity, onClose = {}, onFeedback = {})

    /** Tells that the user's subscription is on hold until its payment is mended in the store. */
    fun showAccountHoldDialog(activity: Activity) =
        AlertUtils.show(AlertUtils.alert(activity, R.string.your_subscription_is_on_hold, null) {
            positiveButton(android.R.string.ok) { }
        })

    /** True when a new premium user is offered the brand kit's setup. */
    fun shouldSetupBrandKit(): Boolean = isBrandKitEnabled()

    /**
     * Opens the support form; [onResult] adds what the form is about to the JSON that goes with it.
     * [forPayment] marks it as a payment question.
     */
    fun openFeedbackForm(activity: Activity, forPayment: Boolean, onResult: (JSONObject) -> Unit) {
        val details = JSONObject().put("payment", forPayment).also(onResult)
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + AppConfig.contactEmail()))
            .putExtra(Intent.EXTRA_TEXT, details.toString(2))
        if (intent.resolveActivity(activity.packageManager) != null) activity.startActivity(intent)
    }

    /** Takes [view] out of its parent, so that it can be put into another. */
    @JvmStatic
    fun detach(view: android.view.View) {
        (view.parent as? android.view.ViewGroup)?.removeView(view)
    }

    /**
     * Whether the account can't reach the back-end now, so that an action that saves or sends the
     * design must wait: the user is told so.
     */
    @JvmStatic
    fun isBlocked(context: Context?): Boolean = isOffline(context).also { if (it) showMessage(context, R.string.no_internet_connection) }

    /** The name of the signed-in user's own prefs. */
    fun prefsName(): String = userPrefsName()

    /**
     * Asks the editor's page of [activity] for the design's details ("get_log_info"), which go
     * with the user's feedback: [onDetails] gets them as the page gives them.
     */
    fun askForFeedback(activity: com.dorderio.app.activity.main.DesignEditorActivity, onDetails: (String) -> Unit) {
        val webView = activity.webView ?: return
        activity.editorEventListener.subscribeOnce("editor.log_info") { json, _, _ -> onDetails(json.toString()) }
        com.dorderio.app.activity.main.sendAction(webView, "get_log_info")
    }

    /**
     * Opens the e-mail to support of a report: of copyright infringement when [copyright], else of
     * an unhappy user when [unhappy], else of a bug; [addData] adds what it is about.
     */
    fun report(activity: Activity, attachDetails: Boolean, attachment: java.io.File?, attachLogs: Boolean, rollbar: Boolean,
               unhappy: Boolean, copyright: Boolean, addData: (JSONObject) -> Unit) =
        activity.contactSupport(
            if (copyright) Support.COPYRIGHT else if (unhappy) Support.UNHAPPY else Support.LIVE_BUG,
            attachLogs = attachLogs, attachDetails = attachDetails, rollbar = rollbar, attachment = attachment, addData = addData
        )

    /**
     * Sends the user's feedback with [file] (the design's details) to support; [createParams] says
     * what it is about. A report of a bad PDF ("bad_pdf") goes as an unhappy user's.
     */
    fun upload(activity: Activity, attachDetails: Boolean, file: java.io.File?, createParams: (JSONObject) -> Unit) {
        val params = JSONObject().also(createParams)
        activity.sendSupport(if (params.optString("reason") == "bad_pdf") Support.UNHAPPY else Support.LIVE_BUG, attachDetails, file) {
            for (key in params.keys()) it.put(key, params.get(key))
        }
    }

    /** Shows [project] in the viewer at its page [pageNumber]. */
    @JvmStatic
    fun openProject(context: Context, project: com.dorderio.app.model.Project, pageNumber: Int) {
        context.startActivity(Intent(context, com.dorderio.app.activity.main.ViewerActivity::class.java)
            .putExtra("argProject", project.toJsonString())
            .putExtra("index", pageNumber))
    }
}

/** Fetches the user's account again from the back-end, then runs [onDone] (also when it did not come). */
fun refreshAccountState(activity: Activity?, onDone: (() -> Unit)? = null) =
    com.dorderio.app.network.Network.refreshPremiumStatus(activity) { onDone?.invoke() }

/**
 * When [offline] (no answer came), tells the user so, with [onDismiss] run when the message closes,
 * and answers false; otherwise true, for the caller to tell of the error itself.
 */
fun Activity?.handleRemoteOfflineError(offline: Boolean, onDismiss: () -> Unit): Boolean {
    if (!offline) return true
    this?.let { AlertUtils.show(AlertUtils.alert(it, R.string.no_internet_connection, null) { positiveButton(android.R.string.ok) { } })?.setOnDismissListener { onDismiss() } }
    return false
}
