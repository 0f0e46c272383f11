package com.dorderio.app.fragments.editor

import android.view.View
import android.widget.TextView
import com.dorderio.app.Screen
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.FontSelection
import com.dorderio.app.model.TextFontFamily
import com.dorderio.app.model.brandKitFamilies
import com.dorderio.app.utilities.Fonts
import com.dorderio.core.fragment.RecyclerScreenFragment

/**
 * A page of the font panel: the fonts of the brand kit named by "argBrandKitContext" or, without
 * one, the stock fonts; a tap sends the family in its current style with "cmdFontSelected".
 */
class FontPicker : RecyclerScreenFragment<TextFontFamily>() {
    override val screen: Screen
        get() = Screen.FONT_PICKER

    private val brandKitContext: BrandKitContext?
        get() = arguments?.getInt("argBrandKitContext", -1)?.takeIf { it >= 0 }?.let { BrandKitContext.values()[it] }

    override fun fetchItems(offset: Int): List<TextFontFamily>? {
        if (offset != 0) return emptyList()
        val context = brandKitContext
        val stock = Fonts.families.map { family ->
            family as? TextFontFamily ?: TextFontFamily(family.familyName).also { it.styleFiles.putAll(family.styleFiles) }
        }
        // "argShowAll" lists the stock fonts after the brand kit's.
        return if (context != null) brandKitFamilies(context).orEmpty() + (if (arguments?.getBoolean("argShowAll") == true) stock else emptyList())
        else stock
    }

    override fun isSelectedAt(position: Int) = items[position].familyName == arguments?.getString("item")

    override fun getItemLayout(viewType: Int) = android.R.layout.simple_list_item_1

    override fun createViewHolder(v: View, viewType: Int) = FontViewHolder(v)

    override fun onItemClick(v: View, position: Int) {
        val family = items[position]
        // The current style is kept when the family has it, else its first style is taken.
        val style = arguments?.getString("argStyle")?.takeIf { family.variants.containsKey(it) }
            ?: family.variants.keys.firstOrNull() ?: "Regular"
        CommandEvent("cmdFontSelected", data = FontSelection(family, style)).send(0L)
    }

    inner class FontViewHolder(v: View) : ItemViewHolder(v) {
        private val label = v.findViewById<TextView>(android.R.id.text1)!!

        override fun bind(position: Int, item: TextFontFamily) {
            label.text = item.label
            label.isSelected = isSelectedAt(position)
            activity?.let { Fonts.loadTypeface(it, item) { typeface -> label.typeface = typeface } }
        }
    }
}
