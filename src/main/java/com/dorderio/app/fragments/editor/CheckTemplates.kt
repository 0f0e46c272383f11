/*
 * Posts a template-loaded command event only when a restricted template exists.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.CommandEvent

internal suspend fun PageOrder.checkTemplates() {
    restrictedTemplate?.let { CommandEvent("cmdRestrictedTemplateLoaded", it).post() }
}
