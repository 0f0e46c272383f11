package com.dorderio.app.model

/**
 * An element of a design page as the editor reports it: its id and kind, its colours, opacity and
 * stroke, its content (text, image url, source) and its place in the layer tree.
 */
class EditorElement(val id: String, var type: ElementType) : Licenseable {
    override var url: String? = null
    override var thumbUrl: String? = null
    override var provider: String? = null
    override var licenseId: String? = null
    override var paid: Boolean = false
    override var includedInSubscription: Boolean = false
    override var purchaseJson: String? = null
    override var priceCodeOrCredits: String? = null
    override var contentType: String? = null
    override var willReplaceSvgId: String? = null

    var description: String? = null
    var size: Size? = null
    override val thumbSize: Size? get() = size

    /** Whether the picked icon is a plain vector that needs no cleaning. */
    var cleanIcon: Boolean = false
    var isVector: Boolean = false

    var text: String? = null
    var source: String? = null

    var fillColor: String? = null
    var strokeColor: String? = null
    var strokeWidth: Float = 0f
    var strokeOpacity: Float = 1f
    var opacity: Float = 1f

    /** Name of the element's animation, or null for none. */
    var animation: String? = null

    /** Whether a video element plays backwards. */
    var reverse: Boolean = false

    /** Milliseconds into the page at which the element appears; null for the page's start. */
    var startTime: Long? = null
        private set

    /** Milliseconds into the page at which the element disappears; null for the page's end. */
    var endTime: Long? = null
        private set

    var parentId: String? = null
    var parent: EditorElement? = null
    var children: List<EditorElement>? = null
    var groupElements: List<EditorElement>? = null

    /** A group's elements when they come already prepared, inserted without further preparation. */
    var expandedGroupElements: List<EditorElement>? = null

    /** The key of a text inside a sticker, under which its parent addresses it. */
    var innerElementKey: String? = null
    var vectorShapes: List<EditorElement>? = null
    var vectorStrokes: List<EditorElement>? = null

    /** The actions that the editor offers for this element. */
    val applicableActions: MutableList<ElementAction> = arrayListOf()

    fun isBackground() = type == ElementType.background

    fun setStartTime(time: Long?) {
        startTime = time
    }

    fun setEndTime(time: Long?) {
        endTime = time
    }

    /** One of the images that a restricted element may be replaced with. */
    class Option(val value: String) {
        var size: Size? = null
    }

    /** The element's settings as the editor reported them (a text sticker's "type" and "index" of its selected text). */
    var params: org.json.JSONObject? = null

    /** A text element's font, size and spacing, as the editor reported them. */
    var textSettings: TextSettings? = null

    /** For a video element: true when it shows a YouTube video. */
    var youTubeVideo: Boolean = false

    /** The rules that the template's restrictions set for this element (its type's, then its own), or null. */
    var restriction: org.json.JSONObject? = null

    /**
     * The layer that the editor's page reports in [json] (its "id", "type", content, colours,
     * "opacity", "parent_id" and, for a group, its "elements"), with the rules that [restrictions]
     * set for it, on [page]; [inner] for an element inside a group or sticker. With [activity], its
     * actions are those that the editor offers for it.
     */
    constructor(
        json: org.json.JSONObject,
        restrictions: org.json.JSONObject?,
        page: Page,
        activity: com.dorderio.app.activity.main.DesignEditorActivity?,
        inner: Boolean
    ) : this(json.optString("id"), ElementType.values().firstOrNull { it.name == json.optString("type") } ?: ElementType.shape) {
        fun string(name: String) = json.optString(name).takeIf { json.has(name) && !json.isNull(name) }
        url = string("url")
        thumbUrl = string("thumb_url")
        text = string("text")
        source = string("source") ?: json.optJSONObject("source")?.optString("url")
        fillColor = string("fill_color") ?: string("color")
        strokeColor = string("stroke_color")
        strokeWidth = json.optDouble("stroke_width", 0.0).toFloat()
        opacity = json.optDouble("opacity", 1.0).toFloat()
        animation = string("animation")
        parentId = string("parent_id") ?: string("parentId")
        licenseId = string("license_id")
        params = json.optJSONObject("params")
        restriction = restrictions?.optJSONObject(id) ?: restrictions?.optJSONObject(type.restrictionKey())
        if (inner && parentId == null) parentId = json.optString("group_id").ifEmpty { null }
        groupElements = json.optJSONArray("elements")?.let { array ->
            (0 until array.length()).mapNotNull { array.optJSONObject(it) }.map { child ->
                EditorElement(child, restrictions, page, activity, true).also { it.parentId = id; it.parent = this }
            }
        }
        vectorShapes = json.optJSONArray("shapes")?.let { array ->
            (0 until array.length()).mapNotNull { array.optJSONObject(it) }.map { shape ->
                EditorElement(shape, null, page, null, true).also { it.parentId = id; it.parent = this }
            }
        }
        if (activity != null) applicableActions.addAll(activity.buildElementActions(listOf(this)))
    }

    /** The images that the template's restrictions let this element be replaced with ("options"), or null. */
    fun imageOptions(): List<Option>? = restriction?.optJSONArray("options")?.let { array ->
        (0 until array.length()).map { Option(array.optJSONObject(it)?.optString("url") ?: array.optString(it)) }
    }
}
