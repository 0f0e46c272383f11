package com.dorderio.dynamic

import com.dorderio.app.Dorderio

/**
 * Suspending wrapper so callers can wait for the repository refresh.
 */
suspend fun refreshConfig() {
	Dorderio.configRepository.refresh(true)
}
