package com.dorderio.app.fragments.editor

import com.dorderio.app.model.CommandEvent

internal suspend fun PageOrder.checkRestrictions() {
    // The event number carries the project's last-modified value alongside the restrictions.
    CommandEvent("cmdRestrictionsLoaded", number = project.lastModified().toInt(), payload = restrictions).post()
}
