/*
 * Turns a native content editing result into a typed value: convert first throws if the result
 * carries an error, then decodes its JSON body with the shared ContentEditingJson settings, then
 * passes both values to the callback before returning.
 */
package com.pspdfkit.internal.contentediting

import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.exceptions.PSPDFKitException
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.PdfLog
import kotlinx.serialization.DeserializationStrategy

/**
 * Handles conversion from `NativeContentEditingResult` to a specific type using a deserializer.
 */
@StabilityInferred(parameters = 0)
internal open class ContentEditingResultConverter<ResultType>(
    private val resultDeserializer: DeserializationStrategy<ResultType>,
    private val onResultConverted: (ResultType, NativeContentEditingResult) -> Unit = { _, _ -> },
) {

    /**
     * Convert the native result to ResultType using the results deserializer.
     */
    open fun convert(nativeResult: NativeContentEditingResult): ResultType {
        checkForError(nativeResult)
        val result: ResultType = ContentEditingJson.json.decodeFromString(resultDeserializer, extractJson(nativeResult))
        onResultConverted(result, nativeResult)
        return result
    }

    // Logs and throws PSPDFKitException with the error's text whenever getError() is non-null; a
    // null error returns without effect.
    fun checkForError(result: NativeContentEditingResult) {
        val errorMessage = result.getError()?.toString()
        errorMessage?.let {
            PdfLog.e("PSPDF.ContEditingResCon", it)
            throw PSPDFKitException(it)
        }
    }

    /**
     * Extract JSON string from native result.
     */
    open fun extractJson(result: NativeContentEditingResult): String {
        // Null and empty strings both throw, so decodeFromString never gets an empty body; for a
        // null body the message reads "JSON response == null".
        return result.getJsonData()?.takeIf { it.isNotEmpty() }
            ?: throw PSPDFKitException("ContentEditing - JSON response == ${result.getJsonData()}")
    }
}
