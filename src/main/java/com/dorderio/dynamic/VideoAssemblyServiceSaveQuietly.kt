/*
 * Persists a project, passing notifyChanges as false.
 */
package com.dorderio.dynamic

import com.dorderio.app.model.VideoProject

internal fun VideoAssemblyService.saveQuietly(newestProjectInstance: VideoProject) {
    newestProjectInstance.persist(
        notifyChanges = false
    )
}
