/*
 * Click handler that closes the sheet and adds a PickProjectFragment to the activity's
 * flFragmentContainer. It wires the picker's selection to ApplyWithProjectCallback, which applies
 * the template with this callback's listener and params.
 */
package com.solrelix.inkive.fragments

import android.support.design.widget.BottomSheetDialog
import android.view.View
import com.solrelix.dorderio.R
import com.solrelix.inkive.fragments.PickTemplateFragment.PickTemplateSheetListener
import com.solrelix.inkive.fragments.create.PickProjectFragment

internal class OpenProjectPickerCallback(val listener: PickTemplateSheetListener,
                                         val bottomSheetDialog: BottomSheetDialog,
                                         val params: String) : (View) -> Unit {
    override fun invoke(view: View) {
        bottomSheetDialog.dismiss()
        // activity!! throws if the listener's fragment is no longer attached.
        listener.fragment.activity!!.supportFragmentManager.beginTransaction().apply {
            val fragment = PickProjectFragment()
            add(R.id.flFragmentContainer, fragment, "PickProjectFragmentTag")
            commit()
            // Set after commit(), which only schedules the transaction, so the callback is in
            // place before the fragment can be shown and report a selection.
            fragment.onProjectSelected = ApplyWithProjectCallback(this@OpenProjectPickerCallback)
        }
    }
}
