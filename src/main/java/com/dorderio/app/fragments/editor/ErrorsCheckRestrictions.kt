/*
 * Forwards to checkRestrictions, which posts the restrictions event with no extra handling.
 */
package com.dorderio.app.fragments.editor

internal suspend fun PageOrder.checkRestrictionsError() {
    checkRestrictions()
}
