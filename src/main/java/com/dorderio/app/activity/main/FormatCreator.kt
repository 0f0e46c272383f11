package com.dorderio.app.activity.main

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.FormatsRepository
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.SizeRepository
import com.dorderio.core.util.parseDouble
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup

/**
 * A form that makes a format of a custom size: a width, a height and a unit picked from
 * [SizeRepository.units] (in the order of the buttons of [unitToggleGroup]); its create button
 * posts the format to the host activity as the chosen one ("cmdFormatSelected").
 */
interface FormatCreator {
    val createButton: View?
    val unitToggleGroup: MaterialButtonToggleGroup?
    val widthField: EditText?
    val heightField: EditText?
    val extraEditText: EditText?
    val sizeRepository: SizeRepository
    val formatsRepository: FormatsRepository
    val hostActivity: ComponentActivity?
    val fragment: Fragment

    /** The field for the format's name, where the form has one. */
    fun getInputEditText(): EditText?
    val hasInputField: Boolean

    /**
     * Gives [unitToggleGroup] a button per unit where it has none, checks the unit kept in
     * [savedState] ("UNIT") and readies the create button.
     */
    fun restoreState(savedState: Bundle?) {
        val unit = savedState?.getString("UNIT")
        val index = sizeRepository.units.indexOfFirst { it.id == unit }
        val group = unitToggleGroup
        if (group != null && group.childCount == 0)
            for (sizeUnit in sizeRepository.units)
                group.addView(MaterialButton(group.context).apply {
                    id = View.generateViewId()
                    text = sizeUnit.name.ifEmpty { sizeUnit.id }
                })
        if (group != null && index in 0 until group.childCount)
            group.check(group.getChildAt(index).id)

        createButton?.setOnClickListener { createFormat() }
    }

    /** The unit of the checked button, else the first unit; null when there are no units. */
    fun checkedUnit(): String? {
        val group = unitToggleGroup
        val index = if (group == null || group.checkedButtonId == View.NO_ID) 0
        else group.indexOfChild(group.findViewById(group.checkedButtonId))
        return sizeRepository.units.getOrNull(index)?.id ?: sizeRepository.units.firstOrNull()?.id
    }

    /**
     * Posts the format of the entered size; a custom format of the same size and unit that the user
     * has already is used again. Nothing happens while the size is not above 0 or no unit is known.
     */
    fun createFormat(): LayoutFormat? {
        val width = widthField?.text?.toString()?.parseDouble()?.toFloat() ?: return null
        val height = heightField?.text?.toString()?.parseDouble()?.toFloat() ?: return null
        val unit = checkedUnit() ?: return null
        if (width <= 0f || height <= 0f || !fragment.isAdded) return null

        val name = if (hasInputField) getInputEditText()?.text?.toString()?.trim().orEmpty() else ""
        val format = formatsRepository.getFormats().firstOrNull {
            it.isCustom && it.width == width && it.height == height && it.unit == unit && (name.isEmpty() || it.name == name)
        } ?: LayoutFormat().apply {
            this.width = width
            this.height = height
            this.unit = unit
            this.name = name
            id = "${width}x$height$unit"
            isCustom = true
        }

        CommandEvent("cmdFormatSelected", null, hostActivity?.hashCode() ?: 0, null, format).post()
        return format
    }
}
