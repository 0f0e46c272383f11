package com.dorderio.dynamic

/**
 * Runs the same usability check as sendStillImage but never starts a share.
 */
internal fun VideoEditorActivity.checkStillImageShare() {
    // Only the check's side effects matter here; its result is ignored
    isUsable()
}
