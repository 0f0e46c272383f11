package com.pspdfkit.internal.views.annotations

/**
 * Holds the currently selected handle when dragging an annotation.
 *
 * @param scaleHandle The corner currently moved, or null if none of the "scale" handles were touched.
 * @param editHandle The index of the handle currently moved, or -1 if none was touched.
 */
internal class EditModeHandle(
    val scaleHandle: Corner? = null,
    val editHandle: Int = -1
) {

    /**
     * Two handles are equal when both the corner and the index match. Two default handles (null,
     * -1) are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EditModeHandle) return false

        if (scaleHandle != other.scaleHandle) return false
        if (editHandle != other.editHandle) return false

        return true
    }

    /**
     * Uses the same two fields as equals, so equal handles hash alike.
     */
    override fun hashCode(): Int {
        var result = scaleHandle?.hashCode() ?: 0
        result = 31 * result + editHandle
        return result
    }

    override fun toString(): String {
        return "EditModeHandle(scaleHandle=$scaleHandle, editHandle=$editHandle)"
    }
}
