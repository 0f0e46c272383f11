/*
 * Shows one MlsResult, fixed at construction, in a recycler row. The update method fills in its
 * first image, title and description, while bind ignores the recycler's data.
 */
package com.dorderio.app.fragments.editor

import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import android.widget.TextView
import android.view.View
import com.solrelix.dorderio.R
import com.dorderio.app.model.MlsResult
import com.dorderio.core.base.placeholderColor
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder

class MlsResultViewHolder<T>(recycler: Recycler<T>, v: View, val item: MlsResult) : RecyclerViewHolder<T>(recycler, v, false) {
    val imageView = v.findViewById<ImageView>(R.id.ivImage)!!
    val titleView = v.findViewById<TextView>(R.id.tvTitle)!!
    val descriptionView = v.findViewById<TextView>(R.id.tvDescription)!!

    init {
        recycler.setUpItemView(v)

        // Tapping bSelect dismisses the dialog through the attached recycler's activity. Nothing
        // happens if the recycler or the activity is null.
        onClick(v.findViewById<View>(R.id.bSelect)!!) {
            attachedRecycler?.toolbarActivity?.dismissDialog()
        }
    }

    /**
     * Left empty because the row shows the constructor's item, not the data passed in for position
     * i.
     */
    override fun bind(i: Int, data: T) {}

    override fun update(i: Int) {
        // Only the first image's URL is loaded, and null is passed when the images list is empty.
        loadImage(item.images.firstOrNull()?.url, imageView, modify = {
            it.fit().centerCrop()
            it.placeholder(ColorDrawable(itemView.context.placeholderColor()))
                .error(R.drawable.image_placeholder)
        })

        titleView.text = item.title
        descriptionView.text = item.description
    }
}
