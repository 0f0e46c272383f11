/*
 * Relays content editing events to registered listeners, kept in two separate sets: one for
 * entering and leaving the editing mode, one for events on individual content blocks. Callers
 * register and unregister listeners through the add and remove methods. Each dispatch method loops
 * over just the matching set and calls the same callback on every listener with the arguments
 * unchanged. clearListeners empties both sets at once.
 */
package com.pspdfkit.internal.views.document

import com.pspdfkit.internal.contentediting.models.ContentStyleInfo
import com.pspdfkit.internal.contentediting.models.TextBlockStyleInfo
import com.pspdfkit.internal.specialMode.ContentEditingEventDispatcher
import com.pspdfkit.internal.utilities.ListenerCollection
import com.pspdfkit.ui.special_mode.controller.ContentEditingController
import com.pspdfkit.ui.special_mode.manager.ContentEditingManager
import java.util.UUID

/**
 * Holds the listeners for content editor mode and emits the dispatch of the events.
 */
internal class ContentEditorListenersCollection : ContentEditingEventDispatcher {
    /**
     * Read only by dispatchEnterContentEditingMode and dispatchExitContentEditingMode, so these
     * listeners never see block-level events.
     */
    private val modeChangeListeners = ListenerCollection<ContentEditingManager.OnContentEditingModeChangeListener>()
    /**
     * Read by all per-block dispatches: start, finish, selection, content and text block style
     * changes.
     */
    private val contentChangeListeners = ListenerCollection<ContentEditingManager.OnContentEditingContentChangeListener>()

    /**
     * Listeners added to the content-change set are not told about the mode exit; they must also
     * register as mode-change listeners.
     */
    override fun dispatchExitContentEditingMode(controller: ContentEditingController) {
        for (listener in modeChangeListeners) {
            listener.onExitContentEditingMode(controller)
        }
    }

    override fun addOnContentEditingContentChangeListener(listener: ContentEditingManager.OnContentEditingContentChangeListener) {
        contentChangeListeners.add(listener)
    }

    override fun addOnContentEditingModeChangeListener(listener: ContentEditingManager.OnContentEditingModeChangeListener) {
        modeChangeListeners.add(listener)
    }

    override fun dispatchEnterContentEditingMode(controller: ContentEditingController) {
        for (listener in modeChangeListeners) {
            listener.onEnterContentEditingMode(controller)
        }
    }

    override fun dispatchStartEditingContentBlock(contentId: UUID) {
        for (listener in contentChangeListeners) {
            listener.onStartEditingContentBlock(contentId)
        }
    }

    override fun removeOnContentEditingContentChangeListener(listener: ContentEditingManager.OnContentEditingContentChangeListener) {
        contentChangeListeners.remove(listener)
    }

    override fun removeOnContentEditingModeChangeListener(listener: ContentEditingManager.OnContentEditingModeChangeListener) {
        modeChangeListeners.remove(listener)
    }

    /**
     * selStart and selEnd are passed through unchecked, so listeners must handle any range the
     * caller sends.
     */
    override fun dispatchContentSelectionChange(
        contentId: UUID,
        selStart: Int,
        selEnd: Int,
        styleInfo: ContentStyleInfo,
        styleWasChanged: Boolean,
    ) {
        for (listener in contentChangeListeners) {
            listener.onContentSelectionChange(contentId, selStart, selEnd, styleInfo, styleWasChanged)
        }
    }

    override fun dispatchContentChange(contentId: UUID) {
        for (listener in contentChangeListeners) {
            listener.onContentChange(contentId)
        }
    }

    override fun dispatchFinishEditingContentBlock(contentId: UUID) {
        for (listener in contentChangeListeners) {
            listener.onFinishEditingContentBlock(contentId)
        }
    }

    override fun dispatchTextBlockStyleChange(contentId: UUID, textBlockStyleInfo: TextBlockStyleInfo) {
        for (listener in contentChangeListeners) {
            listener.onTextBlockStyleChange(contentId, textBlockStyleInfo)
        }
    }

    /**
     * Afterwards every dispatch does nothing until listeners are added again.
     */
    fun clearListeners() {
        modeChangeListeners.clear()
        contentChangeListeners.clear()
    }
}
