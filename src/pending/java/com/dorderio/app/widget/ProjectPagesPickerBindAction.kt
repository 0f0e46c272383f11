/*
 * Fills one page card in the picker. It sets the background colour, then shows either a page
 * rendered from the project's PDF or the page's thumbnail image. Both paths share one
 * BindModification.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Page
import com.dorderio.app.utilities.RenderSize
import com.dorderio.app.utilities.renderPdfPage

internal class ProjectPagesPickerBindAction(
    private val viewHolder: ProjectPagesPicker.ViewHolder,
    private val picker: ProjectPagesPicker,
    private val position: Int,
    private val item: Page
) : () -> Unit {
    override fun invoke() {
        val modification = BindModification(picker, item)
        viewHolder.cardView.setCardBackgroundColor(viewHolder.cardColor)
        if (picker.project.isPdf()) {
            // When picker.activity is null, nothing is rendered. The position serves as the PDF
            // page index.
            picker.activity?.run {
                renderPdfPage(this, picker.project, position, viewHolder.imageView, RenderSize.SMALL, renderDone = BindRenderDone(viewHolder, modification))
            }
        } else {
            viewHolder.loadImage(item.thumbUrl("/344/"), viewHolder.imageView, viewHolder, BindImageLoaded(modification, item), BindClick(item, position))
        }
    }
}
