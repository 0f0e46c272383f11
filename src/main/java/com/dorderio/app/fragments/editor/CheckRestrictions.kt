package com.dorderio.app.fragments.editor

import com.dorderio.app.model.CommandEvent

internal suspend fun PageOrder.checkRestrictions() {
    // The event's long value carries the project's last-modified time alongside the restrictions.
    CommandEvent("cmdRestrictionsLoaded", longValue = project.lastModified(), payload = restrictions).post()
}
