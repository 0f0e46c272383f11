/*
 * Copies every remaining input byte into the output stream and returns the number of bytes copied.
 */
package com.dorderio.dynamic

import com.dorderio.core.util.useSuspending
import java.io.FileInputStream
import java.io.OutputStream

class PspdfToolsRenderCopyStream(private val output: OutputStream, private val input: FileInputStream) {
    suspend fun copy(): Long = output.useSuspending { input.copyTo(it) }
}
