package com.dorderio.app.utilities

import com.dorderio.app.ApiUrls

/** The app's settings that texts and store calls read. */
object AppConfig {
    /** The CDN servers that template pictures come from, by name; a failed picture from one is retried elsewhere. */
    val cdnHosts: Map<String, String> get() = mapOf("templates" to com.dorderio.app.ApiUrls.templatesCdnUrl, "public" to com.dorderio.app.ApiUrls.publicCdnUrl())

    /** The single kind of design that a restricted flavour of the app makes; null for the full app. */
    val microApp: MicroApp? get() = com.dorderio.app.utilities.microApp

    /** The app's name as the user sees it. */
    val appName: String get() = com.dorderio.app.utilities.appName()

    fun appName(): String = appName

    /** The name the AI goes by: the one the user's company gives it, else the app's name. */
    val aiBrandName: String
        get() = currentCompany?.branding?.get("ai_name")?.toString()?.takeIf { it.isNotEmpty() } ?: appName

    /** The brand the user sees: the one the user's company sells the app under, else the app's name. */
    fun brandName(): String =
        currentCompany?.branding?.get("name")?.toString()?.takeIf { isWhiteLabel() && it.isNotEmpty() } ?: appName

    /** The Shutterstock licence that the user accepts, where the back-end names none. */
    fun defaultShutterstockLicenseUrl(): String = "https://www.shutterstock.com/license"

    /**
     * The URL of a project's cover image by the project's [com.dorderio.app.model.Project.type];
     * "%s" stands for the project's package, the folder that its images lie under.
     */
    val coverUrls: Map<String, String>
        get() = mapOf(
            "design" to "${ApiUrls.publicCdnUrl()}designs/%s/cover.jpg",
            "pdf" to "${ApiUrls.publicCdnUrl()}pdfs/%s/cover.jpg"
        )

    /** The store ids of the credit packs, smallest first. */
    val creditPackIds: List<String>
        get() = configuredProductIds("credit_pack_ids", listOf("credits.1.1", "credits.2.1", "credits.3.1"))

    /** The longest video, in ms, that may be added to the brand kit's assets: the back-end's "max_video_duration_ms", else a minute. */
    fun maxVideoDurationMs(): Long = com.dorderio.app.Dorderio.settings()?.optLong("max_video_duration_ms")?.takeIf { it > 0 } ?: 60_000L

    /** The subscriptions that the premium screen sells, by period. */
    fun monthlySkus(): List<String> = listOf("com.dorderio.monthly.2", "com.dorderio.pdf.monthly.3")

    fun yearlySkus(): List<String> = listOf("com.dorderio.yearly.2")

    fun weeklySkus(): List<String> = listOf("com.dorderio.pdf.weekly.3")

    /** The subscriptions that unlock premium, whatever their period. */
    fun defaultSkus(): List<String> = weeklySkus() + monthlySkus() + yearlySkus()

    /** The products whose details the premium screen asks the store for. */
    fun inventorySkus(): List<String> = defaultSkus()

    /** The address that payment questions go to. */
    fun contactEmail(): String = com.dorderio.core.base.ColorUtils.string(com.solrelix.dorderio.R.string.premium_at_app_com)

    /** Signs the user out of [activity] for the reason [flow] gives ([company_] is the company he was signed in to). */
    fun logOut(activity: android.app.Activity, flow: LogOutFlow, company_: com.dorderio.app.model.Company? = null) = activity.logOut(flow, company_)
    /** The store ids of the subscriptions on sale, in order of preference (remote config "subscription_ids"). */
    val subscriptionProductIds: List<String>
        get() = configuredProductIds("subscription_ids", listOf("com.dorderio.business.monthly.2", "com.dorderio.business.yearly.2") + monthlySkus() + yearlySkus())

    /** How many custom marketing materials the business plan includes (the back-end's "custom_marketing_materials", else 10). */
    val customMarketingMaterialCount: Int
        get() = com.dorderio.app.Dorderio.settings()?.optInt("custom_marketing_materials")?.takeIf { it > 0 } ?: 10

    /** How many members a business team may have (the back-end's "team_member_limit", else 5). */
    val teamMemberLimit: Int
        get() = com.dorderio.app.Dorderio.settings()?.optInt("team_member_limit")?.takeIf { it > 0 } ?: 5

    /** How many users the platform has, as the back-end's settings tell ("total_users"); 0 when they don't. */
    @JvmStatic
    fun getTotalUsers(): Int = com.dorderio.app.Dorderio.settings()?.optInt("total_users") ?: 0
}
