/*
 * Handles the print flow's opening result after checking that the requested pages match the print
 * order, position by position. On a match it sets the print margins and slug from the result's
 * "bleed" object. It then either enters the double-check review and queues PrintReviewHandler, or
 * goes straight to CHECK_PROOF through doWithCleanProject. On a mismatch, or with no project or no
 * order pages, it shows an error toast whose action is RetryPrintHandler.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dorderio.app.DorderioIds
import com.solrelix.dorderio.R
import com.dorderio.app.model.Margins
import com.dorderio.core.base.animateHide
import com.dorderio.core.base.colorOrNull
import com.dorderio.core.base.getString
import com.dorderio.core.util.logException
import com.dorderio.core.util.logInfo
import com.dorderio.core.util.onLaidOut
import org.json.JSONArray
import org.json.JSONObject

class PrintFlowResultHandler(
    private val activity: DesignEditorActivity,
    private val printOrderPages: List<Long>?,
    private val printPages: IntArray
) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(result: JSONObject?, jsForwardPrintResult: JSONArray?, jsStringified: String?) {
        logInfo("editor.printing.opened: $result")
        // Every requested page must be the design that the print order refers to at the same position
        if (activity.project != null && printOrderPages != null && printPages.withIndex()
                .all { (i, page) -> printOrderPages.getOrNull(i) == activity.project!!.pages[page].id }
        ) {
            // Mirroring is reset first, so only a bleed object with present false turns it on. The
            // check above passes for an empty printPages and compares only the positions that
            // printPages has.
            activity.printMirrorEdges = false

            // Example: bleed {"present": true, "left": 0.3} gives Margins(0.3, 0.4, 0.4, 0.4,
            // "cm"), because each missing key takes 0.4 and a missing units takes "cm". A missing
            // bleed object, or present false, ends as 0.4 cm on every side.
            activity.margins = result?.optJSONObject("bleed")?.let { jo ->
                val extraBleed = 0.4

                if (jo.optBoolean("present")) {
                    Margins(
                        jo.optDouble("left", extraBleed),
                        jo.optDouble("top", extraBleed),
                        jo.optDouble("right", extraBleed),
                        jo.optDouble("bottom", extraBleed),
                        jo.optString("units", "cm")
                    )
                } else {
                    activity.printMirrorEdges = true
                    null
                }
            } ?: Margins(0.4, 0.4, 0.4, 0.4, "cm")

            // The slug uses the same defaults over the slug-prefixed keys. Without a present bleed
            // object, the slug takes the margins that were just set.
            activity.printSlug = result?.optJSONObject("bleed")?.let { jo ->
                if (jo.optBoolean("present")) {
                    val extraBleed = 0.4

                    Margins(
                        jo.optDouble("slugLeft", extraBleed),
                        jo.optDouble("slugTop", extraBleed),
                        jo.optDouble("slugRight", extraBleed),
                        jo.optDouble("slugBottom", extraBleed),
                        jo.optString("units", "cm")
                    )
                } else
                    null
            } ?: activity.margins

            if (activity.printReview) {
                activity.editorActionStatus.value = true
                activity.findViewById<TextView>(DorderioIds.tvEditorActionTitle).setText(R.string.double_check)
                // Page navigation shows only for more than one page, so 2 pages show it and 1 page
                // hides it.
                val pageCount = activity.project?.pageCount ?: 0
                activity.findViewById<RelativeLayout>(DorderioIds.rlPageNavigation).visibility =
                    if (pageCount > 1) View.VISIBLE else View.GONE

                if (activity.findViewById<RelativeLayout>(DorderioIds.rlPageNavigation).visibility == View.VISIBLE) {
                    onLaidOut(
                        activity.findViewById<RelativeLayout>(DorderioIds.rlPageNavigation),
                        PageNavigationLaidOutCallback(activity)
                    )
                }

                activity.findViewById<LinearLayout>(DorderioIds.rlEditorActionHeader).animateHide(300)
                activity.findViewById<LinearLayout>(DorderioIds.llEditorActionPerPage).animateHide(300)
                activity.setToolbarVisible(false)
                activity.doWhenRunning(PrintReviewHandler)
            } else
                activity.doWithCleanProject(DesignEditorActivity.ActionOnSave.CHECK_PROOF, false)
        } else {
            // The inconsistency is logged only when both the project and the order pages exist.
            // Each requested index is written as its page id, or as "null" when it falls outside
            // the project.
            if (activity.project != null && printOrderPages != null)
                logException(Exception("Print page inconsistency: Requested ${printPages.joinToString { page ->
                        activity.project?.pages?.getOrNull(page)?.id.toString()
                    }}, but ordering ${printOrderPages.joinToString()}"))

            // canRetryPrint decides both the second toast line and whether a retry label is set.
            // RetryPrintHandler is passed as the action either way.
            val retry = activity.canRetryPrint()

            activity.doToast(
                "${getString(R.string.terrible_failure)}\n${getString(if (retry) R.string.tap_to_try_again else R.string.please_try_again_soon)}",
                color = colorOrNull(R.color.error, activity),
                actionText = if (retry) getString(R.string.retry) else null,
                action = RetryPrintHandler(activity)
            )
        }
    }
}
