/*
 * Runs a block under loosened StrictMode rules, then restores the earlier policies in a finally
 * block, so they come back even when the block throws.
 */
package com.pspdfkit.internal.utilities

import android.os.StrictMode

internal fun <T> runWithDiskReadsAllowed(action: () -> T): T {
    val oldPolicy = StrictMode.allowThreadDiskReads()
    return try {
        action()
    } finally {
        StrictMode.setThreadPolicy(oldPolicy)
    }
}

internal fun <T> runWithPoliciesRelaxed(action: () -> T): T {
    val oldThreadPolicy = StrictMode.getThreadPolicy()
    val oldVmPolicy = StrictMode.getVmPolicy()

    return try {
        // Unlike runWithDiskReadsAllowed, this loosens both the thread and the VM policy fully,
        // not just disk reads.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX)
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX)
        action()
    } finally {
        StrictMode.setThreadPolicy(oldThreadPolicy)
        StrictMode.setVmPolicy(oldVmPolicy)
    }
}

fun runWithDiskReadsAllowed(action: Runnable) {
    val oldPolicy = StrictMode.allowThreadDiskReads()
    try {
        action.run()
    } finally {
        StrictMode.setThreadPolicy(oldPolicy)
    }
}
