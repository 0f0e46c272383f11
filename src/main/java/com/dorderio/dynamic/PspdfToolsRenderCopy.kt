/*
 * Copies a PDF input stream either to the content URI, opened through the host's activity, or to
 * the local file, then records where it went. The byte copy runs on the IO dispatcher through
 * PspdfToolsRenderCopyStream. It then stores URL-to-path mappings and sets the project's local
 * path, returning false only when no output stream exists.
 */
package com.dorderio.dynamic

import android.net.Uri
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.usagePrefs
import com.dorderio.core.base.PagerHost
import com.dorderio.core.base.set
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.useSuspending
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class PspdfToolsRenderCopy(private val input: FileInputStream, private val externalUri: Uri?, private val host: PagerHost, private val file: File, private val project: Project) {
    suspend fun copy(): Boolean = input.useSuspending { input ->
        // No output stream could be opened for the external destination
        val output = if (externalUri != null) {
            // Prefers the toolbar activity and falls back to the fragment's activity; when both
            // are null, output is null and copy returns false.
            val context = (host.toolbarActivity ?: host.fragment?.activity)
            context?.contentResolver?.openOutputStream(externalUri)
        } else {
            FileOutputStream(file)
        } ?: return@useSuspending false

        withContext(ioDispatcher) {
            PspdfToolsRenderCopyStream(output, input).copy()
        }

        // Projects with an empty URL get no preference mappings.
        if (project.url.isNotEmpty()) {
            usagePrefs["prefsKeyUrlForPath_" + file.path] = project.url
            usagePrefs["prefsKeyPdfFilePathForUrl_" + project.url] = file.path
        }
        project.localPath = file.path
        true
    }
}
