package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.io.Serializable
import java.util.Locale

/**
 * A place in the app that a push notification, a deep link or another screen sends the user to.
 * The redirect starts the app's launcher activity with the target's [lowerCaseName] (or, from
 * another app, a path that starts with it) under [KEY_TARGET] and its parameters under
 * [KEY_PARAMS]; the launcher then opens the screen. Notifications pass a target as its ordinal
 * under "index".
 */
enum class RedirectTarget {
    TAB,
    FORMAT,
    PDF,
    CONVERT,
    ADD_VIDEO,
    ADD_TO_VIDEO,
    REMOVE_BACKGROUND,
    DIGITAL_CARD,
    AI_WRITE,
    AI_IMAGE,
    AI_LOGO,
    ANIMATION,
    TEMPLATE_COLLECTION,
    UPGRADE,
    REPORT_ISSUE;

    /** The target's name as push payloads and paths write it: "add_video" for ADD_VIDEO. */
    val lowerCaseName: String get() = name.lowercase(Locale.ROOT)

    /** A file to open at the target, given by its [path] and [extension]. */
    data class RedirectParams(val path: String, val extension: String) : Serializable

    /** The intent that opens this target with [params] in the app that [context] belongs to. */
    private fun intent(context: Context, vararg params: Any?): Intent {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent(Intent.ACTION_MAIN).setPackage(context.packageName)
        if (context !is Activity)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .putExtra(KEY_TARGET, lowerCaseName)
            .putExtra(KEY_PARAMS, ArrayList(params.map { if (it is Serializable) it else it?.toString() }))
    }

    /** Opens this target with [params] (ids, names, reasons, [RedirectParams]). */
    fun redirect(context: Context, vararg params: Any?) {
        startIntent(context, intent(context, *params)) { }
    }

    /** Switches the app to the bottom tab (or tab-like screen) named [tabName]. */
    fun navigate(context: Context, tabName: String) = redirect(context, tabName)

    /**
     * Opens this target for [id] and [action], then runs [onRedirected]. [saveProjectAsUser] and
     * [makeNewPricingPage] go along for the editor that the target opens.
     */
    fun open(
        context: Context,
        id: Any? = null,
        action: Any? = null,
        saveProjectAsUser: Boolean = false,
        makeNewPricingPage: Any? = null,
        onRedirected: (() -> Any?)? = null
    ) {
        val intent = intent(context, *listOfNotNull(id, action).toTypedArray())
            .putExtra(KEY_SAVE_PROJECT_AS_USER, saveProjectAsUser)
        makeNewPricingPage?.let { intent.putExtra(KEY_MAKE_NEW_PRICING_PAGE, it.toString()) }
        startIntent(context, intent, onRedirected ?: { })
    }

    companion object {
        const val KEY_TARGET = "argRedirect"
        const val KEY_PARAMS = "argRedirectParams"
        const val KEY_SAVE_PROJECT_AS_USER = "argSaveProjectAsUser"
        const val KEY_MAKE_NEW_PRICING_PAGE = "argMakeNewPricingPage"

        /** Starts [intent] from [context], then runs [action]. */
        @JvmStatic
        fun startIntent(context: Context, intent: Intent, action: () -> Any?): Any? {
            context.startActivity(intent)
            runAction(action)
            return null
        }

        /** Runs [action], the step that follows a redirect. */
        @JvmStatic
        fun runAction(action: () -> Any?) {
            action()
        }
    }
}

/**
 * Opens [app] at [path] ("add_video?type=ADD"): starts its launcher activity with the path under
 * [RedirectTarget.KEY_TARGET], or offers to install it when it is missing.
 */
fun redirectTo(activity: Activity, app: App, path: String) {
    val intent = activity.packageManager.getLaunchIntentForPackage(app.packageName)
    if (intent != null)
        activity.startActivity(intent.putExtra(RedirectTarget.KEY_TARGET, path))
    else
        activity.installApp(app.packageName)
}
