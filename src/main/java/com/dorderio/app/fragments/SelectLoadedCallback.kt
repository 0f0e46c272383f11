/*
 * Takes a pair of results, marks expenses as loaded, and records both failure and whether owned
 * templates changed. It then calls Templates.onSelectionChecked with the shared flags.
 */
package com.dorderio.app.fragments

import android.view.View
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import com.dorderio.app.model.LayoutFormat as ProjectFormat
import com.dorderio.app.model.ListItem as RecyclerItem

/**
 * The flag refs come in a different constructor order from SelectCreditLoadedCallback's, while the
 * onSelectionChecked call order is the same, so match arguments by name.
 */
internal class SelectLoadedCallback(
    private val position: Int,
    private val view: View?,
    private val templates: Templates,
    private val format: ProjectFormat?,
    private val item: RecyclerItem,
    private val error: Ref.BooleanRef,
    private val ownedTemplatesHaveChanged: Ref.BooleanRef,
    private val expensesLoaded: Ref.BooleanRef,
    private val creditLoaded: Ref.BooleanRef,
    private val restrictions: JSONObject?,
    private val showAutomationPicker: Boolean
) : (Boolean, Boolean) -> Unit {
    override fun invoke(value1: Boolean, value2: Boolean) {
        if (!value1) error.element = true

        // Unlike error, this is overwritten on each call, so a false value2 resets it.
        ownedTemplatesHaveChanged.element = value2
        this.expensesLoaded.element = true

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
