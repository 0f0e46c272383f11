package com.dorderio.app

import com.dorderio.app.utilities.defaultPrefs
import com.dorderio.core.base.appContext
import com.solrelix.dorderio.R

/**
 * The back-end's URLs, each ending in "/". Each is read at every call from the app's default prefs
 * under its resource name (so a test or a debug setting can point the app at another server), else
 * from its string resource, which names the local replacement server.
 */
object ApiUrls {
    /** The main API: endpoints such as "brand/designs/1" are appended to it. */
    val baseUrl: String get() = url("api_base_url", R.string.api_base_url)

    fun baseUrl(): String = baseUrl

    val host: String get() = baseUrl

    val apiUrl: String get() = baseUrl

    val env: String get() = baseUrl

    val base: String get() = baseUrl

    fun base(): String = baseUrl

    /** The alternative API server, which takes the same endpoints as [baseUrl]. */
    val alternativeBaseUrl: String get() = url("api_alternative_base_url", R.string.api_alternative_base_url)

    val altApiUrl: String get() = alternativeBaseUrl

    /** The storage that uploaded pictures go to. */
    val storageUrl: String get() = url("api_storage_url", R.string.api_storage_url)

    /** The web socket that tells when pending designs are ready. */
    val socketUrl: String get() = url("api_socket_url", R.string.api_socket_url)

    val secondaryBaseUrl: String get() = url("api_secondary_base_url", R.string.api_secondary_base_url)

    /** The public API, called without credentials. */
    fun publicApiUrl(): String = url("api_public_url", R.string.api_public_url)

    /** The public file server, called without credentials. */
    fun publicCdnUrl(): String = url("api_public_cdn_url", R.string.api_public_cdn_url)

    val templatesApiUrl: String get() = url("api_templates_url", R.string.api_templates_url)

    val templatesCdnUrl: String get() = url("api_templates_cdn_url", R.string.api_templates_cdn_url)

    /**
     * The ids of the template sections of digital business cards, as the default prefs keep them
     * under "digital_card_section_ids" (comma-separated); none when none are kept.
     */
    val digitalCardSectionIds: List<Long>
        get() = defaultPrefs.getString("digital_card_section_ids", null).orEmpty().split(',').mapNotNull { it.trim().toLongOrNull() }

    val marketplaceHost: String get() = url("api_marketplace_url", R.string.api_marketplace_url)

    val searchHost: String get() = url("api_search_url", R.string.api_search_url)

    /** The web pages of the editor and of the site, which take paths such as "editor/create". */
    val webUrl: String get() = url("api_web_url", R.string.api_web_url)

    /** The help page about the AI tools, on the site. */
    val aiHelpUrl: String get() = "${webUrl}help/ai"

    /** The package (folder) of the covers of projects that have none of their own. */
    val defaultCoverUrl: String get() = "default"

    /** The credits in the small, medium and large credit packs, where the back-end's config names none. */
    const val defaultSmallCreditPackAmount = 5
    const val defaultMediumCreditPackAmount = 10
    const val defaultLargeCreditPackAmount = 30

    /** The pref under [key] when set, else the resource [defaultId]; "/" is added when missing. */
    /** The app server of the Java screens (its "appserver/api.php" calls). */
    val appServerUrl: String get() = url("api_app_server_url", R.string.api_app_server_url)

    private fun url(key: String, defaultId: Int): String {
        val value = defaultPrefs.getString(key, null)?.takeIf { it.isNotBlank() } ?: appContext.getString(defaultId)
        return if (value.endsWith("/")) value else "$value/"
    }

    /** The largest PDF, in bytes, that is imported as a design ("max_pdf_import_size" in the configuration; 50 MB). */
    fun maxPdfImportSize(): Long =
        com.dorderio.app.network.ConfigRepository.stored()?.optLong("max_pdf_import_size", 50L * 1024 * 1024) ?: 50L * 1024 * 1024
}
