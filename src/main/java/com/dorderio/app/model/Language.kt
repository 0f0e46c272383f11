/*
 * Holds one language entry deserialized by Gson from the languages.json asset. getAll reads the
 * asset into a mutable list. It can then drop languages missing from the stored supported set and
 * reorder the rest by SupportInfo.languageOrder. Any throwable is reported, onError is invoked and
 * null is returned.
 */
package com.dorderio.app.model

import android.content.Context
import com.dorderio.app.utilities.SupportInfo
import com.dorderio.core.base.prefs
import com.dorderio.core.util.fromJson
import com.dorderio.core.util.readText
import com.dorderio.core.util.reportError
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

class Language(
    @SerializedName("code")
    val code: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("nativeName")
    val nativeName: String,
    @SerializedName("extraNames")
    val extraNames: List<String>?
) {
    companion object {
        /**
         * Returns null for an error, otherwise a list of all languages from languages.json.
         *
         * Optionally filters this by the supported status of languages.
         * Optionally sorts these by the [SupportInfo.languageOrder] prioritization.
         */
        fun getAll(
            context: Context?,
            sort: Boolean = false,
            filterSupported: Boolean = false,
            onError: (() -> Unit)? = null
        ) = try {
            // A null context returns null without calling onError.
            context?.assets?.open("languages.json")?.let { `is` ->
                fromJson(`is`.readText(), object : TypeToken<MutableList<Language>>() {}, "")!!.apply {
                    if (filterSupported) {
                        // Falls back to SupportInfo.defaultSupportedLanguages when no set is
                        // stored under prefsKeySupportedLanguages.
                        val supportedLanguages = prefs(null).getStringSet(
                            "prefsKeySupportedLanguages",
                            SupportInfo.defaultSupportedLanguages
                        )!!

                        // Filters the parsed list in place, keeping only exact code matches.
                        removeAll { it.code !in supportedLanguages }
                    }

                    if (sort && size > 1) {
                        // Orders by the index of each code's first two characters in
                        // languageOrder. Unlisted prefixes get -1 and sort first. A code shorter
                        // than two characters throws, which the catch below turns into null.
                        sortWith { a, b ->
                            SupportInfo.languageOrder.indexOf(a.code.substring(0, 2)).compareTo(
                                SupportInfo.languageOrder.indexOf(b.code.substring(0, 2))
                            )
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            t.reportError()

            onError?.invoke()

            null
        }
    }
}
