/*
 * Handles a finished document export by resolving the destination URI to a local path and
 * comparing it with the listener's own path. A match is recorded as a save on the main dispatcher.
 * Otherwise, if the file exists, the path is mapped to its stored URL and checked against the JSON
 * list of known PDF URLs in user preferences. A known URL is saved through the listener's project,
 * while a new one is appended to the stored list and turned into a cached project.
 */
package com.dorderio.dynamic

import android.net.Uri
import com.dorderio.app.ErrorLogger
import com.dorderio.app.model.Project
import com.dorderio.app.model.cacheProject
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.base.editor
import com.dorderio.core.base.gson
import com.dorderio.core.base.rawGson
import com.dorderio.core.util.MediaProvider
import com.dorderio.core.util.log
import com.dorderio.core.util.logError
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.uiDispatcher
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.io.File
import java.lang.reflect.Type
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext

suspend fun PspdfCoordinator.SaveListener.handleDocumentExported(destinationUri: Uri) {
    // Without a live context the export is ignored.
    val context = contextRef.get() ?: return

    val source = MediaProvider.resolve(destinationUri, context, copy = true)
    val destinationPath = source.second.path

    // Exporting onto the document's own path counts as an ordinary save.
    if (path == destinationPath)
        withContext(mainDispatcher()) {
            recordSave(true, true)
        }
    else {
        log("PDF added from save as $destinationUri - path $destinationPath")

        if (File(destinationPath).exists()) {
            val prefs = userPrefs()

            val urlsToken = object : TypeToken<MutableList<String>>() {}
            val storedUrls = prefs.getString("prefsKeyPdfUrls", "[]")!!
            // An unparseable stored list falls back to an empty one, so the new URL can still be
            // recorded.
            val pdfUrls = fromJsonOrNull<MutableList<String>>(storedUrls, urlsToken.type)
                ?: fromJsonOrNull<MutableList<String>>("[]", urlsToken.type)!!

            // A path with no stored URL uses itself as the URL, e.g. "/d/a.pdf" stays "/d/a.pdf".
            val destinationUrl = prefs.getString("prefsKeyUrlForPath_$destinationPath", destinationPath)!!

            if (destinationUrl in pdfUrls) {
                // URL already recorded: save through the listener's project
                withContext(uiDispatcher) {
                    persistSave(
                        path = destinationPath,
                        baseUrl = destinationUrl.takeIf { it != destinationPath },
                        existingProject = project,
                        prefs = prefs
                    )
                }
            } else {
                // The whole list, including earlier entries, is written back below.
                pdfUrls += destinationUrl

                val writeToken = object : TypeToken<List<String>>() {}
                editor(prefs).putString("prefsKeyPdfUrls", gson().toJson(pdfUrls, writeToken.type)).apply()

                val project = Project.forUrl(destinationUrl, prefs)

                withContext(uiDispatcher) {
                    contextRef.get().cacheProject(project)
                }
            }
        }
    }
}

/** Runs [block], rethrowing cancellation and wrapping any other failure. */
private inline fun <R> catching(block: () -> R): Result<R> = try {
    Result.success(block())
} catch (e: CancellationException) {
    // Cancellation is rethrown so a cancelled coroutine is not reported as a parse failure.
    throw e
} catch (e: Throwable) {
    Result.failure(e)
}

/** Parses [json] as [type], retrying once without duplicate keys; failures are logged and give null. */
private fun <T> fromJsonOrNull(json: String, type: Type): T? {
    val result = catching { gson().fromJson<T>(json, type) }
    val error = result.exceptionOrNull() ?: return result.getOrNull()

    // Only duplicate-key syntax errors get a retry; any other error is logged and yields null.
    if (error is JsonSyntaxException && error.message?.contains("duplicate key") == true) {
        ErrorLogger.warn("Duplicate JSON key, falling back to remove duplicates and retry", error)
        val retry = catching {
            // The JSON is read as an untyped value, re-serialized, then read by rawGson as the
            // target type.
            gson().fromJson(json, object : TypeToken<Any>() {})?.let { rawGson.fromJson<T>(toJsonString(it), type) }
        }
        val retryError = retry.exceptionOrNull() ?: return retry.getOrNull()
        logError(Exception("$type cannot be deserialized from $json", retryError))
        return null
    }

    logError(Exception("$type cannot be deserialized from $json", error))
    return null
}
