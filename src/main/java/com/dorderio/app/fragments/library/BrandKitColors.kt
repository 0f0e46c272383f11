/*
 * Lists the company's brand-kit colours, fetched in one request and cached under folder 0, with
 * one palettes row as the last row. The cache is the COLOR entry of the context's cachedFolders,
 * so getCachedItems and putItemsInCache read and write the same map. A view type picks both the
 * layout and the holder: 0 for a colour, PALETTES_VIEW_TYPE for the palettes row.
 */
package com.dorderio.app.fragments.library

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.dorderio.app.Screen
import com.dorderio.app.model.ColorAsset
import com.dorderio.app.model.CommandEvent
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.solrelix.dorderio.R
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/** The brand kit's colours, a swatch, a name and the hex code each, under the row of its palettes. */
class BrandKitColors : BrandKitElementsWithPlaceholders<ColorAsset>() {

    override val screen = Screen.BRAND_KIT_COLORS

    override val assetType get() = BrandKitAssetType.COLOR

    override val canAddItems get() = false

    /** The palettes row comes after the folder row. */
    override val itemCount get() = super.itemCount + 1

    override fun getSpanSize(position: Int) = if (position == itemCount - 1) PALETTES_VIEW_TYPE else super.getSpanSize(position)

    /**
     * Only offset 0 loads, so later pages come back empty; a failed fetch returns null and leaves
     * the cache as it was.
     */
    override fun fetchItems(offset: Int): List<ColorAsset>? =
        if (offset == 0) fetchBrandKitAssets(context, "color")?.map(::parseItem)?.also { putItemsInCache(0L, it) } else emptyList()

    /**
     * The shared map holds BrandKitAsset lists, so entries that are not ColorAsset are dropped.
     */
    override fun getCachedItems(folderId: Long) = colorsCache[folderId]?.filterIsInstance<ColorAsset>()

    override fun putItemsInCache(folderId: Long, value: List<ColorAsset>?) {
        // Null removes the entry, so a later read gives null, not an empty list.
        if (value == null) colorsCache.remove(folderId) else colorsCache[folderId] = value
    }

    /**
     * getOrPut makes the COLOR map on first use; cachedFolders is the library context's own, so
     * the editor context shares it.
     */
    private val colorsCache get() = brandKitContext.cachedFolders.getOrPut(assetType) { ConcurrentHashMap() }

    override fun copyItem(item: ColorAsset) = ColorAsset(item.toJSONObject())

    override fun createItem(type: String) = ColorAsset(JSONObject().put("type", type))

    override fun parseItem(joItem: JSONObject) = ColorAsset(joItem)

    override fun onAddElement(type: String, elementType: BrandKitAssetType) = Unit

    override fun onItemSelected(item: ColorAsset) =
        CommandEvent("cmdBrandKitElementSelected", javaClass.simpleName, obj = item).send()

    override fun getItemLayout(viewType: Int) = when (viewType) {
        0 -> R.layout.item_brand_kit_value
        PALETTES_VIEW_TYPE -> R.layout.item_brand_kit_palettes
        else -> super.getItemLayout(viewType)
    }

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<ColorAsset> = when (viewType) {
        0 -> ColorViewHolder(v)
        PALETTES_VIEW_TYPE -> PalettesViewHolder(v)
        else -> super.createViewHolder(v, viewType)
    }

    inner class ColorViewHolder(v: View) : ViewHolder(v) {
        private val swatch = v.findViewById<View>(R.id.vSwatch)!!
        private val title = v.findViewById<TextView>(R.id.tvTitle)!!
        private val value = v.findViewById<TextView>(R.id.tvValue)!!

        override fun bind(position: Int, item: ColorAsset) {
            // A missing or unparsable hex code makes parseColor throw; runCatching swallows it and
            // the swatch keeps its last background.
            runCatching { Color.parseColor(item.hexCode) }.getOrNull()?.let(swatch::setBackgroundColor)
            title.text = item.name
            value.text = item.hexCode
        }
    }

    companion object {
        /** The palettes row's view type. */
        const val PALETTES_VIEW_TYPE = 26
    }
}
