package com.dorderio.app.model

import com.google.gson.annotations.SerializedName

/**
 * A category of formats and templates (a campaign), as the back-end lists them for the create and
 * template screens. [key] names it in paths and analytics ("CUSTOM_FORMATS", "PRINTABLE_FORMATS", ...).
 */
class Campaign : FormatSection() {
    var title: String? = null

    @SerializedName("is_available")
    var isAvailable: Boolean = true

    @SerializedName("is_locked")
    var isLocked: Boolean = false

    @SerializedName("is_hidden")
    var isHidden: Boolean = false

    @SerializedName("is_published")
    var isPublished: Boolean = true

    @SerializedName("has_templates")
    var hasTemplates: Boolean = false

    /** Whether its templates fill themselves in from the user's data. */
    @SerializedName("is_automated")
    var isAutomated: Boolean = false

    /** Whether its template lists end in an action bar, so their last rows need room below them. */
    @SerializedName("has_bottom_action")
    var hasBottomAction: Boolean = false

    /** Whether it is the user's own custom formats. */
    val isCustom: Boolean get() = key == "CUSTOM_FORMATS"

    /** The campaign's templates, once they were fetched with it (under "campaign_" and its id); null until then. */
    val templates: CampaignTemplates? get() = Cache.templates["campaign_$id"]?.let { CampaignTemplates(it) }
}

/** The templates of a campaign, as they were fetched with it. */
class CampaignTemplates(val items: List<ListItem>)
