/*
 * Records that the credit load finished, flags an error on a null credit, and hands every shared
 * flag to Templates.onSelectionChecked.
 */
package com.dorderio.app.fragments

import android.view.View
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import com.dorderio.app.model.LayoutFormat as ProjectFormat
import com.dorderio.app.model.ListItem as RecyclerItem

internal class SelectCreditLoadedCallback(
    private val position: Int,
    private val view: View?,
    private val templates: Templates,
    private val format: ProjectFormat?,
    private val item: RecyclerItem,
    private val error: Ref.BooleanRef,
    private val creditLoaded: Ref.BooleanRef,
    private val expensesLoaded: Ref.BooleanRef,
    private val ownedTemplatesHaveChanged: Ref.BooleanRef,
    private val restrictions: JSONObject?,
    private val showAutomationPicker: Boolean
) : (Int?) -> Unit {
    override fun invoke(credit: Int?) {
        // This callback only sets error and never clears it, so an earlier failure stays flagged.
        if (credit == null) error.element = true

        // Marked loaded even when credit is null, so a failed load still counts as having
        // reported.
        creditLoaded.element = true

        Templates.onSelectionChecked(
            position,
            view,
            templates,
            format,
            item,
            creditLoaded,
            expensesLoaded,
            error,
            ownedTemplatesHaveChanged,
            restrictions,
            showAutomationPicker
        )
    }
}
