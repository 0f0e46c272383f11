/*
 * A network retry simply reloads the section's content through refreshFromCache.
 */
package com.dorderio.app.fragments.template

internal fun TemplateSection.refreshFromNetworkRetry() = refreshFromCache()
