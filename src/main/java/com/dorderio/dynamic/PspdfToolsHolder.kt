package com.dorderio.dynamic

import com.dorderio.app.utilities.PdfEngine

/**
 * Exposes the single PspdfTools instance to callers as a PdfEngine.
 */
object PspdfToolsHolder {

    private val tools = PspdfTools.instance

    fun getTools(): PdfEngine = tools
}
