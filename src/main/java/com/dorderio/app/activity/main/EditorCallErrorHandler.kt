/*
 * Handles a failed editor call by reporting it. Depending on the flag the report callback passes
 * back, it either resends the same EditorCall or shows an error toast.
 */
package com.dorderio.app.activity.main

import com.solrelix.dorderio.R
import com.dorderio.app.network.report
import com.dorderio.core.base.getString
import com.dorderio.core.util.showError
import com.dorderio.core.util.toast

class EditorCallErrorHandler(
    val activity: DesignEditorActivity,
    val action: String,
    val param: String?,
    val call: EditorCall
) : (Boolean, Int, String?) -> Unit {
    /**
     * The three callback arguments are ignored. Only action and param go into the report text.
     */
    override fun invoke(p1: Boolean, p2: Int, p3: String?) {
        report(activity, "EDITOR $action with $param") { resume ->
            if (resume)
                call.sendEditorCall()
            else
                showError(activity) {
                    toast(activity, "${R.string.terrible_failure.getString()}\n${R.string.please_try_again_soon.getString()}")
                }
        }
    }
}
