/*
 * Click handler that closes the sheet, then applies the template with no project, using the stored
 * params and the current PageOrderActivity.
 */
package com.solrelix.inkive.fragments

import android.support.design.widget.BottomSheetDialog
import android.view.View
import com.solrelix.inkive.activity.main.PageOrderActivity
import com.solrelix.inkive.fragments.PickTemplateFragment.PickTemplateSheetListener
import com.solrelix.inkive.singleton.ActivityTracker

internal class ApplyWithoutProjectCallback(val listener: PickTemplateSheetListener,
                                           val bottomSheetDialog: BottomSheetDialog,
                                           val params: String) : (View) -> Unit {
    override fun invoke(view: View) {
        // Dismissing first means the sheet is closed even if applyTemplate then throws on a null
        // layoutFormat.
        bottomSheetDialog.dismiss()
        listener.fragment.applyTemplate(null, listener.fragment.layoutFormat!!, params, ActivityTracker.currentActivityRef().get() as PageOrderActivity?)
    }
}
