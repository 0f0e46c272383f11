/*
 * Runs checkProject with the given scope, which caches the project and reloads when unsynced.
 */
package com.dorderio.app.fragments.editor

import kotlinx.coroutines.CoroutineScope

internal suspend fun PageOrder.checkProjectError(errorScope: CoroutineScope) {
    checkProject(errorScope)
}
