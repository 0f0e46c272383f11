/*
 * Reads two entries from the application's manifest meta-data through PackageManagerExtensions and
 * caches them in fields. readLegacySigningFlag must load the legacy signing flag before
 * isLegacySigningForced is called, or a warning is logged and false is returned. getYoutubeApiKey
 * looks up the YouTube API key on demand.
 */
package com.pspdfkit.internal.utilities

import android.content.Context
import android.content.pm.PackageManager
import com.pspdfkit.utils.PackageManagerExtensions
import com.pspdfkit.utils.PdfLog

/**
 * Stores metadata parsed from manifest of application.
 */
internal class MetaData {

    private val legacySigningKey = "pspdfkit_force_use_legacy_signing_feature"

    /**
     * Null means readLegacySigningFlag has not run yet.
     */
    private var forceLegacySigning: Boolean? = null

    private val youtubeApiKeyName = "youtube_api_key"

    private var youtubeApiKey: String? = null

    fun isLegacySigningForced(): Boolean {
        return forceLegacySigning ?: run {
            PdfLog.w(
                "PSPDF.MetaData",
                "Signature feature availability has not been initialized correctly."
            )
            false
        }
    }

    /**
     * Reads from the application's manifest metadata whether legacy signing should be forced.
     */
    fun readLegacySigningFlag(context: Context) {
        // Metadata is only read once.
        if (forceLegacySigning == null) {
            // This is set before the lookup, so a missing package or missing meta-data still
            // leaves false and stops later reads.
            forceLegacySigning = false

            try {
                PackageManagerExtensions.getMetaData(
                    context.packageManager,
                    context.packageName
                )
                    ?.let { forceLegacySigning = it.getBoolean(legacySigningKey) }
            } catch (e: PackageManager.NameNotFoundException) {
            }
        }
    }

    fun getYoutubeApiKey(context: Context): String? {
        // A null result, from a missing entry or a failed lookup, is not cached, so each later
        // call reads the manifest again.
        if (youtubeApiKey == null) {
            try {
                youtubeApiKey =
                    PackageManagerExtensions.getMetaData(
                        context.packageManager,
                        context.packageName
                    )
                        ?.getString(youtubeApiKeyName)
            } catch (e: PackageManager.NameNotFoundException) {
                PdfLog.e(
                    "PSPDF.MetaData",
                    "YouTube API key not found in AndroidManifest."
                )
            }
        }
        return youtubeApiKey
    }
}
