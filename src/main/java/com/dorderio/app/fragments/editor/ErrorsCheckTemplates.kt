/*
 * Forwards to checkTemplates, so nothing is posted when no restricted template exists.
 */
package com.dorderio.app.fragments.editor

internal suspend fun PageOrder.checkTemplatesError() {
    checkTemplates()
}
