package com.dorderio.app.model

import com.dorderio.core.fragment.PickerItem
import com.solrelix.dorderio.R

/**
 * What the options of a template ([com.dorderio.app.widget.TemplateOptions]) offer: automating it
 * (or its whole collection), viewing it, opening it in the editor, or managing the templates.
 */
enum class TemplateAction(override val titleId: Int) : PickerItem {
    AUTOMATION(R.string.automate_template),
    AUTOMATION_ALL(R.string.automate_collection),
    VIEW(R.string.view_template),
    EDITOR(R.string.edit_template_now),
    MANAGE(R.string.manage_templates);

    override val title: String? get() = null

    /** The text of the badge beside the title; null for none. */
    fun badgeText(): Int? = if (this == AUTOMATION || this == AUTOMATION_ALL) R.string.badge_new else null
}
