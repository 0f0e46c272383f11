package com.dorderio.app.model

import com.dorderio.app.utilities.currentUnitFilter
import org.json.JSONObject
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * What the app keeps in memory from the back-end while it runs: lists keyed by the screen or query
 * that loaded them, and the account's answers and purchases, so that screens can show them again
 * without a new call.
 */
object Cache {
    /** Template lists, keyed by the data key of the section or screen that loaded them. */
    val templates: MutableMap<String, List<ListItem>> = ConcurrentHashMap()

    /** Template lists that are paged in place, keyed by data key. */
    val templateLists: MutableMap<String, MutableList<ListItem>> = ConcurrentHashMap()

    /** Grid items of other lists, keyed by data key. */
    val items: MutableMap<String, List<ListItem>> = ConcurrentHashMap()

    /** Lists of any other kind, keyed by screen action and user. */
    val lists: MutableMap<String, List<*>> = ConcurrentHashMap()

    /** Project lists, keyed by the feed's data key. */
    val projects: MutableMap<String, MutableList<Project>> = ConcurrentHashMap()

    /** Brand kit assets, keyed by the query that loaded them. */
    val mediaByKey: MutableMap<String, List<BrandKitAsset>> = ConcurrentHashMap()

    /** Other users' profiles as the back-end sent them, keyed by user id. */
    val profiles: MutableMap<String, JSONObject> = ConcurrentHashMap()

    /** The members of each company, keyed by company id. */
    val teamMembers: MutableMap<Long, List<TeamMember>> = ConcurrentHashMap()

    /** Subscription prices by plan, then by period ("month", "year"). */
    val subscriptionPrices: MutableMap<String, Map<String, Any?>> = ConcurrentHashMap()

    /** The campaigns of the user's company, and the app's own. */
    val campaigns: MutableList<Campaign> = Collections.synchronizedList(ArrayList())
    val dorderioCampaigns: MutableList<Campaign> = Collections.synchronizedList(ArrayList())

    /** The formats that designs are made in, the format list of the custom format dialog and its categories. */
    val formats: MutableList<LayoutFormat> = Collections.synchronizedList(ArrayList())
    val formatsList: MutableList<LayoutFormat> = Collections.synchronizedList(ArrayList())
    val formatCategories: MutableList<Campaign> = Collections.synchronizedList(ArrayList())

    /** Set once the formats of every campaign are loaded into [formats]. */
    @Volatile
    var formatsReady: Boolean = false

    /** The largest page of each unit that a design may have. */
    val paperSizes: MutableList<PaperSize> = Collections.synchronizedList(ArrayList())

    /** Ids of the brand templates the user owns; -1 alone when the user owns none. */
    val ownedTemplates: MutableSet<Long> = Collections.synchronizedSet(LinkedHashSet())

    /** Ids of the templates bought with credit in this run. */
    val templateIds: MutableSet<Long> = Collections.synchronizedSet(LinkedHashSet())

    /** Every template the user may use without a subscription: owned and bought with credit. */
    val purchasedTemplateIds: Set<Long>
        get() = synchronized(ownedTemplates) { ownedTemplates.toSet() } + synchronized(templateIds) { templateIds.toSet() }

    /** Sticker categories of the element picker. */
    val stickerCategories: MutableList<String> = Collections.synchronizedList(ArrayList())

    /** The projects picked to be merged into one PDF. */
    val pdfsToMerge: MutableList<Project> = Collections.synchronizedList(ArrayList())

    /** The ads placed among the items of lists; null until they are loaded. */
    @Volatile
    var ads: List<JSONObject>? = null

    /** The user's scheduled posts; null until they are loaded. */
    @Volatile
    var scheduledPosts: List<ScheduledPost>? = null

    /** The user's digital cards; null until they are loaded. */
    @Volatile
    var digitalCards: List<DigitalCard>? = null

    /** The account's details, each field as the list of its values; null until they are loaded. */
    @Volatile
    var userDetails: Map<String, List<String>>? = null

    /** The answers that the user gave in the account setup, by question; null until they are loaded. */
    @Volatile
    var map: Map<String, List<String>>? = null

    /** The user's specific uses, by question; null until they are loaded. */
    @Volatile
    var specificUse: Map<String, List<String>>? = null

    /** The user's stored properties, by name; null until they are loaded. */
    @Volatile
    var userProperties: Map<String, List<String>>? = null

    /** Every format of [formats] as a copy that the caller may change. */
    fun allFormats(): MutableList<LayoutFormat> = synchronized(formats) { formats.mapTo(ArrayList()) { it.clone() } }

    /** The unit filter of the format lists, as the user last picked it (kept in the preferences). */
    var unitFilter: UnitFilter
        get() = currentUnitFilter
        set(value) {
            currentUnitFilter = value
        }
}

/** The largest page, [maxWidth] by [maxHeight], that a design in [unit] may have. */
data class PaperSize(
    val unit: String,
    val maxWidth: Float,
    val maxHeight: Float,
    val minWidth: Float = 0f,
    val minHeight: Float = 0f
)
