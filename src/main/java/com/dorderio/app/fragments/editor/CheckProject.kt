/*
 * Caches the page's project, then reloads the page when the project is not synced.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.cacheProject
import kotlinx.coroutines.CoroutineScope

internal suspend fun PageOrder.checkProject(scope: CoroutineScope) {
    activity.cacheProject(project, true)
    if (!project.isSynced())
        reload()
}
