package com.pspdfkit.internal.views.annotations

import android.graphics.RectF
import android.util.SparseArray
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.utils.Size
import kotlin.jvm.JvmStatic

/**
 * Represents the editing state of the selected annotations while they are being resized or modified:
 * which handle is currently manipulated and which edges of the selection bounding box stay in place.
 *
 * When the user interacts with the body of the selected annotations rather than the handles, `scaleX`
 * and `scaleY` hold the scale factors applied to the selection.
 *
 * @property editModeHandle The handle currently being manipulated.
 * @property lockTop Whether the top edge of the bounding box stays in place while the handle is moved.
 * @property lockRight Whether the right edge of the bounding box stays in place while the handle is moved.
 * @property lockLeft Whether the left edge of the bounding box stays in place while the handle is moved.
 * @property lockBottom Whether the bottom edge of the bounding box stays in place while the handle is moved.
 * @property scaleX The scale factor of the selection on the X axis.
 * @property scaleY The scale factor of the selection on the Y axis.
 * @property selectionBoundingBox The overall bounding box of the current selection, aggregated from all selected
 * annotations.
 * @property annotations The list of annotations currently selected and undergoing modification.
 */
internal class EditMode private constructor(
    val editModeHandle: EditModeHandle,
    val lockTop: Boolean,
    val lockRight: Boolean,
    val lockLeft: Boolean,
    val lockBottom: Boolean,
    val selectionBoundingBox: RectF,
    private val annotations: List<Annotation>
) {
    /**
     * Both start at 0 until the caller sets them. equals() does not compare them.
     */
    var scaleX: Float = 0f
    var scaleY: Float = 0f

    /** The original bounding box and minimum size for resizing of all annotations at the time when their EditMode was created. */
    private val resizeBoundsByObjectNumber: SparseArray<ResizeBounds> = SparseArray<ResizeBounds>()

    /**
     * Creates editMode instance.
     * @param editHandleIndex The handle currently being manipulated.
     */
    constructor(
        editHandleIndex: Int,
        lockTop: Boolean,
        lockRight: Boolean,
        lockLeft: Boolean,
        lockBottom: Boolean,
        selectionBoundingBox: RectF
    ) : this(EditModeHandle(scaleHandle = null, editHandle = editHandleIndex),
        lockTop,
        lockRight,
        lockLeft,
        lockBottom,
        selectionBoundingBox,
        emptyList()
    )

    /**
     * Creates editMode instance.
     * @param touchedScaleHandle The handle (corner) currently being manipulated.
     * @param lockTop Whether the top edge of the bounding box stays in place while the handle is moved.
     * @param lockRight Whether the right edge of the bounding box stays in place while the handle is moved.
     * @param lockLeft Whether the left edge of the bounding box stays in place while the handle is moved.
     * @param lockBottom Whether the bottom edge of the bounding box stays in place while the handle is moved.
     */
    private constructor(
        touchedScaleHandle: Corner,
        lockTop: Boolean,
        lockRight: Boolean,
        lockLeft: Boolean,
        lockBottom: Boolean,
        selectionBoundingBox: RectF,
        annotations: List<Annotation>
    ) : this(EditModeHandle(scaleHandle = touchedScaleHandle), lockTop, lockRight, lockLeft, lockBottom, selectionBoundingBox, annotations)

    private constructor(
        lockTop: Boolean,
        lockRight: Boolean,
        lockLeft: Boolean,
        lockBottom: Boolean,
        selectionBoundingBox: RectF,
        annotations: List<Annotation>
    ) : this(EditModeHandle(), lockTop, lockRight, lockLeft, lockBottom, selectionBoundingBox, annotations)

    /**
     * Snapshots each annotation's box and minimum size once, at creation. An empty list leaves the
     * map empty. A repeated object number keeps the last annotation's entry.
     */
    init {
        for (annotation in annotations) {
            val boundingBox = annotation.boundingBox
            // The copy is taken before computeMinimumSize sorts boundingBox in place. Later
            // changes to that rect never reach the stored original.
            resizeBoundsByObjectNumber.put(annotation.objectNumber,
                    ResizeBounds(RectF(boundingBox), computeMinimumSize(annotation, boundingBox)))
        }
    }

    /**
     * Returns null for an annotation that was not in the list when this EditMode was built.
     */
    fun getMinSizeForResizing(annotation: Annotation): Size? = resizeBoundsByObjectNumber[annotation.objectNumber]?.minSizeForResizing

    fun getOriginalBoundingBox(annotation: Annotation): RectF? = resizeBoundsByObjectNumber[annotation.objectNumber]?.originalBoundingBox

    /**
     * False for empty(). True for a Corner handle or any index other than -1.
     */
    fun hasHandle() = editModeHandle.scaleHandle != null || editModeHandle.editHandle != -1

    /**
     * Only the handle and the four lock flags are compared. Scale, bounding box and annotations
     * are ignored.
     */
    override fun equals(other: Any?): Boolean {
        val otherEditMode = other as? EditMode ?: return false
        return otherEditMode.lockBottom == lockBottom &&
            otherEditMode.lockLeft == lockLeft &&
            otherEditMode.lockRight == lockRight &&
            otherEditMode.lockTop == lockTop &&
            otherEditMode.editModeHandle == editModeHandle
    }

    companion object {
        @JvmStatic
        fun empty(): EditMode = EditMode(
            lockTop = false,
            lockRight = false,
            lockLeft = false,
            lockBottom = false,
            selectionBoundingBox = RectF(),
            annotations = emptyList()
        )

        /**
         * Locks no edge and uses an empty bounding box. No annotations are recorded, so both
         * getters return null.
         */
        fun fromHandleIndex(editHandleIndex: Int): EditMode {
            return EditMode(editHandleIndex, false, false, false, false, RectF())
        }

        /**
         * The edges opposite the dragged handle stay fixed. A corner locks two edges, and an
         * edge-centre handle locks the other three.
         */
        fun fromScaleHandle(touchedScaleHandle: Corner, selectionBoundingBox: RectF, annotations: List<Annotation>): EditMode {
            val lockTop: Boolean
            val lockRight: Boolean
            val lockLeft: Boolean
            val lockBottom: Boolean
            // Every Corner value must be handled, or the four vals are not definitely assigned and
            // this will not compile.
            when (touchedScaleHandle) {
                Corner.TOP_LEFT -> {
                    lockTop = false
                    lockRight = true
                    lockLeft = false
                    lockBottom = true
                }
                Corner.TOP_RIGHT -> {
                    lockTop = false
                    lockRight = false
                    lockLeft = true
                    lockBottom = true
                }
                Corner.BOTTOM_LEFT -> {
                    lockTop = true
                    lockRight = true
                    lockLeft = false
                    lockBottom = false
                }
                Corner.BOTTOM_RIGHT -> {
                    lockTop = true
                    lockRight = false
                    lockLeft = true
                    lockBottom = false
                }
                Corner.TOP_CENTER -> {
                    lockTop = false
                    lockRight = true
                    lockLeft = true
                    lockBottom = true
                }
                Corner.BOTTOM_CENTER -> {
                    lockTop = true
                    lockRight = true
                    lockLeft = true
                    lockBottom = false
                }
                Corner.CENTER_LEFT -> {
                    lockTop = true
                    lockRight = true
                    lockLeft = false
                    lockBottom = true
                }
                Corner.CENTER_RIGHT -> {
                    lockTop = true
                    lockRight = false
                    lockLeft = true
                    lockBottom = true
                }
                // No edge is locked for the rotation handle.
                Corner.ROTATION -> {
                    lockTop = false
                    lockRight = false
                    lockLeft = false
                    lockBottom = false
                }
            }

            return EditMode(touchedScaleHandle, lockTop, lockRight, lockLeft, lockBottom, selectionBoundingBox, annotations)
        }

        /**
         * Mutates bbox by sorting it, so a flipped rect yields non-negative width and height. The
         * minimum is capped at the current size. For example, a minimum of 32×32 on a 20×50 box
         * gives 20×32, so an annotation already smaller than its minimum can still be resized.
         */
        fun computeMinimumSize(annotation: Annotation, bbox: RectF): Size {
            bbox.sort()

            val min = annotation.minimumSize
            val minWidth = if (min.width > bbox.width()) bbox.width() else min.width
            val minHeight = if (min.height > bbox.height()) bbox.height() else min.height

            return Size(minWidth, minHeight)
        }
    }

    /**
     * Used to store the original bounding box and minimum size for resizing of an annotation.
     */
    class ResizeBounds(val originalBoundingBox: RectF, val minSizeForResizing: Size)
}
