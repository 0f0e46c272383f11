/*
 * Exposes the shared FfmpegTools object to callers as an AudioProbe.
 */
package com.dorderio.dynamic

import com.dorderio.app.utilities.AudioProbe

object FfmpegToolsHolder {

    private val tools = FfmpegTools

    fun getTools(): AudioProbe = tools
}
