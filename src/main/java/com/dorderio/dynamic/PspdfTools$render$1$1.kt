package com.dorderio.dynamic

import com.dorderio.core.base.PagerHost

/**
 * The reload callback is not suspending, so it runs directly in the caller's context.
 */
suspend fun reloadRender(reload: (PagerHost) -> Unit, thisRender: PagerHost) {
    reload(thisRender)
}
