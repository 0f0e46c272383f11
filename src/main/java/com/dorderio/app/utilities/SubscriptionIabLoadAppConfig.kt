/*
 * Suspends on the config repository's fetch and returns its Boolean result unchanged.
 */
package com.dorderio.app.utilities

import com.dorderio.app.Dorderio

internal suspend fun loadAppConfig(): Boolean = Dorderio.configRepository.fetchConfig()
