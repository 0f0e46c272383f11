/*
 * Forwards straight to the page's checkConfig and adds no handling of its own.
 */
package com.dorderio.app.fragments.editor

internal suspend fun PageOrder.checkConfigError() {
    checkConfig()
}
