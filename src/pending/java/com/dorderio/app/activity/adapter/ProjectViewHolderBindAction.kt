/*
 * Binds a Project into a ProjectViewHolder when called with the RecyclerView. Projects with pages
 * are drawn through showProSticker at medium size, and empty ones get a 300x150 placeholder.
 * setupAsCover then runs with ProjectViewHolderBindEmpty as its thumbnail binder.
 */
package com.dorderio.app.activity.adapter

import android.support.v7.widget.RecyclerView
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.RenderSize
import dorderio.mobile.app.activity.adapter.ProjectViewHolder
import dorderio.mobile.app.data.Project
import dorderio.mobile.app.graphics.placeholderDrawable
import dorderio.mobile.core.util.picasso
import dorderio.mobile.core.util.showProSticker

class ProjectViewHolderBindAction(private val holder: ProjectViewHolder, private val item: Project) :
        (RecyclerView) -> Unit {
    override fun invoke(rv: RecyclerView) {
        // With no host, this returns before touching the thumbnail or the cover setup.
        val host = holder.host ?: return

        if (item.pages.isNotEmpty())
            host.toolbarActivity?.showProSticker(item, holder.thumbnail, size = RenderSize.MEDIUM)
        else {
            // nothing to render: drop any pending load and show a placeholder instead
            host.activity?.let { a ->
                a.picasso?.cancelRequest(holder.thumbnail)
            }

            holder.thumbnail.setImageDrawable(placeholderDrawable(rv.context, Size(300, 150)))
        }

        holder.setupAsCover(item, true, bindThumbnail = ProjectViewHolderBindEmpty)
    }
}
