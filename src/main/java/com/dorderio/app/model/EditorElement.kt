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
}
