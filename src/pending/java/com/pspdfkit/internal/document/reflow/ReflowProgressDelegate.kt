/*
 * Bridges native reflow callbacks to an optional listener; without a listener, work is never
 * reported as canceled and progress updates are dropped.
 */
package com.pspdfkit.internal.document.reflow

import com.pspdfkit.internal.jni.NativeReflowProcessorDelegate

internal class ReflowProgressDelegate(
    private val listener: ReflowProgressListener?
) : NativeReflowProcessorDelegate() {
    override fun isCanceled(): Boolean {
        return listener?.isCanceled ?: false
    }

    override fun progress(currentPage: Int, totalPages: Int) {
        listener?.progress(currentPage, totalPages)
    }
}
