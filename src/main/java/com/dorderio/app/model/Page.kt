package com.dorderio.app.model

import com.google.gson.annotations.SerializedName

/**
 * One page (a design) of a [Project], as the back-end lists it: its size, its images and the
 * animation settings of video projects. A Page with an empty [url] stands for "add a page" in
 * page lists.
 */
class Page : Cloneable {
    var id: Long = 0L

    @SerializedName("design_id")
    var designId: String? = null

    var url: String = ""

    @SerializedName("thumb_url")
    var thumbUrl: String? = null

    var width: Double = 0.0
    var height: Double = 0.0
    var unit: String = "px"

    @SerializedName("format_key")
    var formatKey: String = ""

    var modified: Long = 0L

    /** Name of the page's animation, or null for none. */
    var animation: String? = null

    /** Milliseconds that the page is shown; null uses the configured default. */
    @SerializedName("page_duration")
    var pageDuration: Long? = null

    /** Milliseconds of the page's in and out transitions; null uses the configured default. */
    @SerializedName("in_out_duration")
    var inOutDuration: Long? = null

    /** Milliseconds of the page's own content (videos, element animations). */
    var duration: Long? = null

    @SerializedName("animate_elements_together")
    var animateElementsTogether: Boolean = false

    /** Animation name by element id. */
    @SerializedName("element_animations")
    var elementAnimations: Map<String, String>? = null

    /** For each group, the element ids by animation name. */
    @SerializedName("group_animations")
    var groupAnimations: List<Map<String, List<String>>>? = null

    fun unit(): String = unit

    public override fun clone(): Page = super.clone() as Page

    override fun equals(other: Any?) = other is Page && other.id == id && other.url == url

    override fun hashCode() = id.hashCode() * 31 + url.hashCode()
}
