package com.dorderio.app.fragments.template

import kotlin.collections.listOf

class TemplateSectionRefreshFromNetwork(val section: TemplateSection) {
    /**
     * Overwrites any previous filtered items; repeated calls give the same result.
     */
    suspend fun run() {
        // Shows the single placeholder entry as the section's items
        section.filteredItems = listOf(TemplateSection.emptyPlaceholder)
    }
}
