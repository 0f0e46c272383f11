/*
 * Runs once the editor reports it has loaded. It strips the launch extras from the intent and
 * registers the JavaScript bridge events. If a project id comes from the parameters or is already
 * known, it records that id, re-enables refreshing and finishes loading the project; otherwise it
 * loads restrictions. In every case it then sets the work area background color in the page and
 * fetches the current page synchronously.
 */
package com.dorderio.app.activity.main

import android.util.Log
import com.solrelix.dorderio.R
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.base.ColorHelper
import com.dorderio.core.base.Prefs
import com.dorderio.core.util.logDebug
import com.dorderio.core.util.logThrowable
import com.dorderio.core.util.reportException
import java.util.concurrent.CancellationException
import org.json.JSONArray
import org.json.JSONObject

internal class EditorLoadedHandler(private val activity: DesignEditorActivity) : Function3<JSONObject?, JSONArray?, String?, Unit> {
    override fun invoke(
        joParams: JSONObject?,
        array: JSONArray?,
        s: String?
    ) {
        // Once removed, these extras are gone for any later code that reads this intent.
        activity.intent.removeExtra("argUrlString")
        activity.intent.removeExtra("argPreviewBlankSize")
        activity.intent.removeExtra("argPreviewRealSize")
        activity.intent.removeExtra("argPreviewUrl")
        activity.intent.removeExtra("argLicenseable")

        try {
            activity.addEventsToJavascriptBridge()
        } catch (e: Throwable) {
            // Coroutine cancellation is rethrown; any other failure is only logged, so loading
            // continues without the bridge events.
            if (e is CancellationException)
                throw e
            logThrowable(Log.ERROR, e)
        }

        if (joParams != null || activity.projectId != null) {
            // book_id from the parameters wins, and getString throws if that key is missing;
            // without parameters, the existing projectId is kept, which the branch condition
            // guarantees is non-null.
            activity.projectId = joParams?.getString("book_id") ?: activity.projectId!!
            // Locks on the network callback when there is one, otherwise on the activity itself.
            synchronized(activity.networkCallback ?: activity) {
                activity.canRefresh = true
                try {
                    activity.connectionSnackbar?.get()?.dismiss()
                } catch (e: Throwable) {
                    if (e is CancellationException)
                        throw e
                    logThrowable(Log.ERROR, e)
                }
            }
            logDebug("EDITOR_LOADED with projectId: ${activity.projectId!!}")
            Prefs.remove(userPrefs(), "userPrefsKeyProjectCreatedWithoutOpening_${activity.projectId!!}")

            // A cached project with a different id is reported and dropped, so the page check
            // below takes the refetch path.
            activity.project?.takeIf { it.id != activity.projectId }?.let { project ->
                reportException(Exception("Loaded different project ID, was ${project.id}, replaced by ${activity.projectId}"))
                activity.project = null
            }

            // With pages already cached, loading finishes at once; otherwise the project is
            // refetched first and onEditorLoaded runs in the callback.
            if (activity.project?.pages?.isNotEmpty() == true) {
                activity.onEditorLoaded()
                activity.layersFragment?.refresh()
            } else
                activity.refetchWithProgress(false) {
                    activity.onEditorLoaded()
                }
        } else
            activity.loadRestrictions()

        activity.webView?.run {
            callJavascript("AppBridge.editor.call('set_workarea_background_color', {color: '${ColorHelper.toHexColor(ColorHelper.getColor(R.color.editor_background, activity))}'})")
        }

        activity.fetchCurrentPage(sync = true)
    }
}
