/*
 * Turns a FlatBuffer-encoded tree of annotation records into OutlineElement trees for the
 * document's table of contents. fromFlatBuffer reads the root record and passes each top-level
 * item to parseElement. parseElement recurses through each record's items, so the outline keeps
 * the nesting of the records. The document supplies the expansion override and the page labels
 * during parsing, and a record without a name is dropped along with all of its children.
 */
package com.pspdfkit.internal.document.outline

import android.graphics.Color
import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.ActionType
import com.pspdfkit.annotations.actions.GoToAction
import com.pspdfkit.document.OutlineElement
import com.pspdfkit.document.OutlineElementState
import com.pspdfkit.internal.annotations.actions.flatbuffers.ActionFlatbuffers
import com.pspdfkit.internal.fbs.AnnotationRecord
import com.pspdfkit.internal.model.InternalPdfDocument
import java.nio.ByteBuffer

/** Parse a FlatBuffer explicitly associated with the document outline (ToC). */
fun fromFlatBuffer(document: InternalPdfDocument, flatbuffer: ByteArray?): List<OutlineElement> {
    val result: MutableList<OutlineElement> = ArrayList()
    // A null or zero-length buffer yields an empty list instead of an attempt to read a root
    // table.
    if (flatbuffer == null || flatbuffer.isEmpty()) return result
    val annotationRecord = AnnotationRecord.getRootAsAnnotationRecord(ByteBuffer.wrap(flatbuffer))
    if (annotationRecord.itemsLength() > 0) {
        for (i in 0 until annotationRecord.itemsLength()) {
            val element = annotationRecord.items(i)
            if (element != null) {
                parseElement(document, element)?.let { result.add(it) }
            }
        }
    }
    return result
}

private fun parseElement(document: InternalPdfDocument, element: AnnotationRecord): OutlineElement? {
    // A record without a name produces no element, and because callers skip nulls, its whole
    // subtree disappears from the outline.
    val title = element.name ?: return null
    val outlineElementBuilder = OutlineElement.Builder(title)
    // Check the document's outline element state to see whether we want
    // the outline in an expanded or collapsed state.
    val outlineElementState = document.outlineElementState
    val isExpanded = when (outlineElementState) {
        OutlineElementState.EXPANDED -> true
        OutlineElementState.COLLAPSED -> false
        else -> {
            // Otherwise the element's own state decides.
            val state = element.printable
            state
        }
    }
    outlineElementBuilder.setExpanded(isExpanded)
    val node = element.node
    val color = node?.color ?: Color.BLACK
    outlineElementBuilder.setColor(color)
    val result = element.locked
    val style = element.hidden
    // Packs the two flags into one bit value: locked gives 1 and hidden gives 2, so locked plus
    // hidden gives 3 and neither gives 0.
    val flags = when {
        style && result -> 3
        result -> 1
        !style -> 0
        else -> 2
    }
    outlineElementBuilder.setStyle(flags)
    var action: Action? = null
    if (element.style != null) {
        action = ActionFlatbuffers.parseAction(element.style)
        outlineElementBuilder.setAction(action)
    }
    // Page labels are resolved only for go-to actions, using the action's target page index.
    if (action != null && action.type == ActionType.GOTO && action is GoToAction) {
        val goToAction = action as GoToAction
        outlineElementBuilder.setPageLabel(document.getPageLabel(goToAction.pageIndex, false))
    }
    val itemsLength = element.itemsLength()
    val children: MutableList<OutlineElement> = ArrayList(itemsLength)
    for (i in 0 until itemsLength) {
        val item = element.items(i) ?: continue
        parseElement(document, item)?.let { children.add(it) }
    }
    outlineElementBuilder.setChildren(children)
    return outlineElementBuilder.build()
}
