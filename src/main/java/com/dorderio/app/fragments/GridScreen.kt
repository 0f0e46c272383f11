/*
 * Shows items of type T as grid cells of a picture and an optional title, with columnCount() cells
 * per row; a subclass supplies the picture address, the title and what a tap does, and
 * GridViewHolder fills each cell from the item_media layout.
 */
package com.dorderio.app.fragments

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.picassoRequest
import com.solrelix.dorderio.R

/** A grid of items, each a picture and a title; a tap goes to [select]. */
abstract class GridScreen<T> : RecyclerScreenFragment<T>() {

    /** The address of the item's picture. */
    abstract fun thumbOf(item: T): String?

    open fun titleOf(item: T): String? = null

    abstract fun select(item: T)

    override fun getItemLayout(viewType: Int) = R.layout.item_media

    override fun spanCount() = columnCount()

    override fun createViewHolder(v: View, viewType: Int) = GridViewHolder(v)

    override fun onItemClick(v: View, position: Int) = select(items[position])

    inner class GridViewHolder(v: View) : ItemViewHolder(v) {
        private val thumb = v.findViewById<ImageView>(R.id.ivThumb)!!
        private val title = v.findViewById<TextView>(R.id.tvTitle)!!

        override fun bind(position: Int, item: T) {
            // fit() scales the picture to the thumb view's laid-out size and centerCrop() fills
            // it, cropping the overflow.
            picassoRequest(thumbOf(item)).fit().centerCrop().into(thumb)
            title.text = titleOf(item)
            // A null or empty title hides the text view, so by default, where titleOf gives null,
            // a cell shows only its picture.
            title.visibility = if (title.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }
}
