package com.dorderio.app.model

import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.core.base.runDelayed
import de.greenrobot.event.EventBus

/**
 * A command sent over the EventBus between screens, the editor and services. [command] names it
 * ("cmdWentOnline", "cmdShowLayers", ...); the other fields carry whatever that command needs and
 * are left at their defaults otherwise. Subscribers match on [command] and, where several screens
 * listen, on a sender's hash code in [id], [number] or [targetHashCode].
 */
open class CommandEvent @JvmOverloads constructor(
    @JvmField val command: String,
    val id: Any? = null,
    val number: Int = 0,
    val string: String? = null,
    val data: Any? = null,
    val senderId: Any? = null,
    @JvmField val project: Project? = null,
    val index: Int = 0,
    val item: Any? = null,
    val obj: Any? = null,
    val flag: Boolean? = null,
    val extra: Any? = null,
    val extraData: Any? = null,
    val text: String? = null,
    val value: Any? = null,
    val result: Any? = null,
    val payload: Any? = null,
    val element: Any? = null,
    val elementType: Any? = null,
    val elements: List<*>? = null,
    val layers: Any? = null,
    val media: Media? = null,
    val part: Any? = null,
    val brandKitContext: Any? = null,
    mediaPickingFlow: Any? = null,
    flow: Any? = null,
    val settingPages: Any? = null,
    val toEditorFragments: Any? = null,
    val temporary: Boolean = false,
    val finished: Boolean = false,
    val refresh: Boolean = false,
    val force: Boolean = false,
    val booleanValue: Boolean = false,
    val allowLocking: Boolean = false,
    val applyToAll: Boolean? = null,
    val doNotSave: Boolean = false,
    val fromBrandKit: Boolean = false,
    val removePalette: Boolean? = null,
    val isLandscape: Boolean = false,
    val isLandscape2: Any? = null,
    val isVectorImage: Any? = null,
    val folderId: Int = 0,
    val size: Float? = null,
    val scale: Float = 0f,
    val progress: Int = 0,
    val floats: FloatArray? = null,
    val ints: Any? = null,
    val values: Any? = null,
    val itemId: Any? = null,
    val parentId: Any? = null,
    val contentType: Any? = null,
    val targetHashCode: Int = 0,
    val sender: Any? = null,
    val bits: Int = 0,
    val projectPayload: Project? = null,
    val longValue: Long = 0L,
    val option: Any? = null,
    val qrViewField: Any? = null,
    val companyUserId: Any? = null,
    val optionalArg: Any? = null,
    val key: String? = null,
    val url: String? = null,
    val tag: Any? = null,
    val fileName: String? = null,
    val numericId: Long? = null,
    val screenId: String? = null,
    val listenerToIgnore: Int = 0,
    /** False when the event should not be told to the user (for example a cancellation). */
    val notify: Boolean? = null,
    /** A search query that the event hands on. */
    val query: String? = null,
    /** True when an AI image that the event asks for is a logo. */
    val isLogo: Boolean? = null
) {
    /**
     * The media-picking flow that the event belongs to, under either of its two argument names,
     * given as the flow or by its name; null when it names none.
     */
    val flow: MediaPickingFlow? = (flow ?: mediaPickingFlow).let { given ->
        given as? MediaPickingFlow ?: MediaPickingFlow.values().firstOrNull { it.name == given }
    }

    /** The command's name; the same as [command]. */
    val name: String get() = command

    /** The command's name; the same as [command]. */
    val cmd: String get() = command

    /** The key of the project that a page event is about: its [data]. */
    val note: Any? get() = data

    /** The id of the page that a page event is about: its [number]. */
    val pageId: Long get() = number.toLong()

    /** The event's yes-or-no answer: its [flag]. */
    val boolean1: Boolean? get() = flag

    /** The command's name, as the editor's panels match it; the same as [command]. */
    val action: String get() = command

    /** Posts this event to the default EventBus, on the main thread after [delayMillis] when it is positive. */
    @JvmOverloads
    fun post(delayMillis: Long? = 0L) {
        val delay = delayMillis ?: 0L
        if (delay > 0L)
            runDelayed(delay) { EventBus.getDefault().post(this) }
        else
            EventBus.getDefault().post(this)
    }

    /** Same as [post]. */
    @JvmOverloads
    fun send(delayMillis: Long? = 0L) = post(delayMillis)

    fun sendDelayed(delayMillis: Long) = post(delayMillis)

    operator fun invoke() = post()

    override fun toString(): String = "CommandEvent($command)"

    /** The page that the command is about: its [number]. */
    @JvmField
    val pageNumber: Int = number

    /** What the command carries: its [obj], else its [data]. */
    val `object`: Any? get() = obj ?: data
}
