/*
 * Completes a request that makes a project private. On success it shows a toast, sets the
 * project's privacy to "10" and refreshes the project in the main list adapter; otherwise it shows
 * a failure toast.
 */
package com.solrelix.inkive.utilities

import android.app.Activity
import com.solrelix.dorderio.R
import com.solrelix.inkive.MainActivity
import com.solrelix.inkive.model.AGProject
import org.json.JSONObject

internal class MakeProjectPrivateCallback(private val simpleProgressDialog: LoadingDialog,
                                          private val activity: Activity,
                                          private val agProject: AGProject) : ((JSONObject?) -> Unit) {

    override fun invoke(result: JSONObject?) {
        // The dialog is dismissed first, so it closes whatever the outcome.
        simpleProgressDialog.dismiss()
        // Success needs a success field that is true; a null result counts as failure.
        if (result?.has("success") == true && result.getBoolean("success")) {
            MessageUtils.showToast(activity, R.string.done)
            agProject.privacy = "10"

            (activity.application as MainActivity).fragment?.adapter?.projects?.set((activity.application as MainActivity).fragment?.adapter?.projects?.indexOf(agProject)
                    ?: 0, agProject)
            (activity.application as MainActivity).fragment?.adapter?.notifyDataSetChanged()
        }
        else {
            MessageUtils.showToast(activity, R.string.couldNotChangePrivacy)
        }
    }
}
