/*
 * Maps each kind of design to the format ids it covers, with flags for printable formats and an
 * all tab, and derives display names from those ids on first use.
 */
package com.dorderio.app.utilities

import com.dorderio.core.util.formatIdToName

/**
 * Positional arguments fill hasPrintableFormats and then showAllTab, so FLYR(…, true, true) sets
 * both. One id can appear under several entries, as "presentation" does in PHBK and PRES, so an id
 * does not pick out a single entry.
 */
enum class MicroApp(val formatIds: Array<String>, val hasPrintableFormats: Boolean = false, val showAllTab: Boolean = false) {
    ADVT(arrayOf("ad", "adverts", "web_banners", "advert"), showAllTab = true),
    BIZC(arrayOf("business_card", "business_cards", "digital_business_card", "digital_business_cards"), true),
    CERT(arrayOf("certificate", "certificates"), true),
    COLL(arrayOf("grids", "collage", "photo_collage"), true),
    FLYR(arrayOf("flyer", "poster", "flyers", "posters", "greeting_cards", "greeting_card", "invitations", "invitation", "brochures_1", "event_set"), true, true),
    GRTC(arrayOf("greeting_card", "greeting_cards", "a7", "a8", "certificates", "certificate"), true, true),
    INVT(arrayOf("invitation", "invitations"), true, true),
    LOGO(arrayOf("logo_logo", "logo")),
    MENU(arrayOf("price_lists", "pricelist", "price_list", "menus", "menu", "digital_price_list"), true, true),
    PHBK(arrayOf("photobook", "photobooks", "presentation", "presentations"), true),
    PRES(arrayOf("presentation", "presentations"), true),
    PSTC(arrayOf("postcard", "postcards", "postcard_4"), true),
    RSME(arrayOf("resume", "resumes"), true),
    SOMP(arrayOf("socialpost", "social_posts", "social_headers", "ad", "adverts", "advert", "quote_set_social_media", "photo_collage", "social_media_set", "instagram", "facebook", "twitter", "linkedin"), showAllTab = true),
    WATT(arrayOf("wattpad-master"), showAllTab = true),
    ;

    companion object {
        const val THRESHOLD_FOR_GROUPING_BY_COLLECTION = 8
    }

    /**
     * Null until formatNames is first read; each enum constant exists once, so its cached list is
     * shared by every caller.
     */
    private var formatNamesCache: List<String>? = null

    /** The keys of the campaigns (and formats) of the kind of design: its format ids. */
    val campaignKeys: List<String> get() = formatIds.toList()

    val formatNames: List<String>
        get() {
            // The first read maps every id through formatIdToName, and later reads return that
            // same list without mapping again.
            if (formatNamesCache == null)
                formatNamesCache = formatIds.map(::formatIdToName)

            return formatNamesCache!!
        }
}
