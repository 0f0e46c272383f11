/*
 * Signals a failed page render, keeping the page index and optional native error.
 */
package com.pspdfkit.internal.rendering

import com.pspdfkit.internal.jni.NativeRenderResultError

/**
 * A null renderError makes the message end with the text "null".
 */
class PageRenderingException(
    private val pageIndex: Int,
    private val renderError: NativeRenderResultError?,
) : Exception("Error rendering page $pageIndex: ${renderError?.name}")
