package com.pspdfkit.internal.views.annotations

import android.graphics.RectF
import com.pspdfkit.internal.configuration.theming.ThemeConfiguration

/**
 * Interface that provides functions to attach an [AnnotationEditor] to an annotation view.
 */
internal interface AnnotationEditor {
    /**
     * Listener interface for editing events.
     */
    interface Listener {
        /**
         * Called when editing started and handles become visible.
         */
        fun onEditingStarted()

        /**
         * Called as the annotation is changed.
         */
        fun onBoundsChanged(rect: RectF)

        /**
         * Called when the theme is changed.
         */
        fun onThemeChanged(themeConfiguration: ThemeConfiguration)
    }

    /**
     * Attach the editor to an annotation view.
     */
    fun attachView(view: AnnotationView<*>, scaler: AnnotationTransformListener?): Boolean

    /**
     * Returns true if handles are visible.
     */
    fun isHandleVisible(): Boolean

    /**
     * Returns true if the view is selected.
     */
    fun isSelected(): Boolean

    /**
     * Returns true if the view is moving.
     */
    fun isMoving(): Boolean

    /**
     * Returns true if the view is scaling.
     */
    fun isScaling(): Boolean

    /**
     * Returns true if the view is editing text.
     */
    fun isEditingText(): Boolean

    /**
     * Returns true if the editor has already been used to edit the view.
     */
    fun isDirty(): Boolean

    /**
     * Returns true if the aspect ratio is locked.
     */
    val isAspectLocked: Boolean

    /**
     * Returns true if the annotation can be rotated.
     */
    val isRotatable: Boolean

    /**
     * Set the current page rotation.
     */
    fun setPageRotation(pageRotation: Int)

    /**
     * Gets the current page rotation.
     */
    fun getPageRotation(): Int

    /**
     * Set the writing mode state.
     */
    fun setWritingModeActive(writingModeActive: Boolean)

    /**
     * Whether handles should be visible.
     */
    fun setBoundingBoxVisible(showBoundingBox: Boolean)

    /**
     * Returns true if the view can be edited.
     */
    val canEdit: Boolean

    /**
     * Cleans up references to the view.
     */
    fun clearEditState()

    /**
     * Resets the editing state.
     */
    fun resetEditing()

    /**
     * Called when a handle is used to edit an annotation.
     *
     * @param editHandle Handle id.
     * @return True if the touch event should be consumed.
     */
    fun handleEditHandle(editHandle: Int): Boolean

    /**
     * Called when a corner is used to scale the annotation.
     *
     * @param scaleHandle The [AnnotationScaleHandles.Corner] that should be edited.
     * @return True if the touch event should be consumed.
     */
    fun handleScaleHandle(scaleHandle: AnnotationScaleHandles.Corner): Boolean
}
