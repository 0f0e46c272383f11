/*
 * Lists the brand kit's value assets of one type for picking. The first page is read through
 * fetchBrandKitAssets, and the subclass's parse turns each JSON object into an item. Every row
 * uses one layout and one holder, which fills the swatch, title and value from colorOf, the item's
 * name and valueOf.
 */
package com.dorderio.app.fragments.library

import android.view.View
import android.widget.TextView
import com.dorderio.app.model.BrandKitAsset
import com.dorderio.app.model.CommandEvent
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.solrelix.dorderio.R
import org.json.JSONObject

/** The brand kit's value assets of one [type] (colours, fields), a name and value each; a tap sends "cmdBrandKitElementSelected". */
abstract class BrandKitValues<T : BrandKitAsset>(private val type: String) : RecyclerScreenFragment<T>() {

    abstract fun parse(jo: JSONObject): T

    abstract fun valueOf(item: T): String

    /** The colour the row's swatch shows; null hides the swatch. */
    open fun colorOf(item: T): Int? = null

    /**
     * Any offset other than 0 returns an empty list, so the whole list arrives in the first call;
     * a null from the fetch passes through as null.
     */
    override fun fetchItems(offset: Int): List<T>? =
        if (offset == 0) fetchBrandKitAssets(context, type)?.map(::parse) else emptyList()

    override fun getItemLayout(viewType: Int) = R.layout.item_brand_kit_value

    override fun createViewHolder(v: View, viewType: Int) = ValueViewHolder(v)

    /**
     * Besides the tapped item, the event carries this screen's simple class name; for
     * BrandKitFields that is "BrandKitFields".
     */
    override fun onItemClick(v: View, position: Int) =
        CommandEvent("cmdBrandKitElementSelected", javaClass.simpleName, obj = items[position]).send()

    inner class ValueViewHolder(v: View) : ItemViewHolder(v) {
        private val swatch = v.findViewById<View>(R.id.vSwatch)!!
        private val title = v.findViewById<TextView>(R.id.tvTitle)!!
        private val value = v.findViewById<TextView>(R.id.tvValue)!!

        override fun bind(position: Int, item: T) {
            val color = colorOf(item)
            // The visibility is set on each bind, not just when there is a colour, so a recycled
            // row does not keep the swatch of an earlier item.
            swatch.visibility = if (color == null) View.GONE else View.VISIBLE
            color?.let { swatch.setBackgroundColor(it) }
            title.text = item.name
            value.text = valueOf(item)
        }
    }
}
