/*
 * Finds the stored Project whose url equals the given url. The user preferences hold a JSON list
 * of strings, and each string is parsed into a Project. The first match is returned, or null if
 * none matches. Parse failures are logged and treated as an empty list, while cancellations are
 * rethrown.
 */
package com.dorderio.app.fragments

import android.content.SharedPreferences
import com.dorderio.app.ErrorLogger
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.userPreferences
import com.dorderio.core.base.fallbackGson
import com.dorderio.core.base.gson
import com.dorderio.core.util.logException
import com.dorderio.core.util.toJson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.util.concurrent.CancellationException

private fun readProject(preferences: SharedPreferences, it: String) =
    Project.fromJson(it, preferences)

internal fun getRawPdfProject(url: String): Project? {
    val preferences = userPreferences
    // The element type is passed explicitly because generic types are erased at runtime.
    val type = object : TypeToken<List<String>>() {}.type

    // On duplicate keys the JSON is read loosely, written back and parsed again
    fun parse(json: String): List<String>? = try {
        gson.fromJson<List<String>>(json, type)
    } catch (e: CancellationException) {
        // Rethrowing cancellation keeps it from being logged or swallowed as a parse error.
        throw e
    } catch (e: Throwable) {
        if (e is JsonSyntaxException && e.message?.contains("duplicate key") == true) {
            ErrorLogger.warn("Duplicate JSON key, falling back to remove duplicates and retry", e)
            try {
                gson.fromJson(json, object : TypeToken<Any>() {})?.let {
                    fallbackGson.fromJson<List<String>>(it.toJson(), type)
                }
            } catch (e1: CancellationException) {
                throw e1
            } catch (e1: Throwable) {
                logException(Exception("$type cannot be deserialized from $json", e1))
                null
            }
        } else {
            logException(Exception("$type cannot be deserialized from $json", e))
            null
        }
    }

    // A missing key and a failed parse both give an empty list. The sequence builds Projects one
    // at a time, so it stops at the first match.
    val pdfs = (parse(preferences.getString("prefsKeyPdfUrls", "[]")!!) ?: parse("[]")!!).asSequence().map {
        readProject(preferences, it)
    }

    for (pdf in pdfs) {
        if ((pdf as? Project)?.url == url)
            return pdf
    }

    return null
}
