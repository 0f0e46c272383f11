/*
 * Shows a grid of color circles and lets the user copy a color, remove it from the list, or add it
 * to a brand kit palette, or else hands the picked color back to the calling activity. onCreate
 * reads the fragment arguments into type, brandKitContext, palette and the flags, which
 * fixedItems, onViewCreated and showColorMenu then read. Clicks and long clicks both go to
 * showColorMenu, and only a long click while picking or selecting ends the activity with the
 * color. onEventMainThread keeps palette and its argument in step when a palette update event
 * arrives, including the one this fragment sends after adding a color.
 */
package com.dorderio.app.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.cardview.widget.CardView
import androidx.lifecycle.lifecycleScope
import com.solrelix.dorderio.R
import com.dorderio.app.Screen
import com.dorderio.app.fragments.editor.ColorsType
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.fragments.library.BrandKitRepository
import com.dorderio.app.fragments.library.url
import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.model.BrandKitPaletteColor
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.addRecentColor
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.hasPermission
import com.dorderio.app.utilities.jsonRequestBody
import com.dorderio.app.utilities.recentColors
import com.dorderio.app.utilities.test.colorPicker
import com.dorderio.app.utilities.toastError
import com.dorderio.core.base.colorToHex
import com.dorderio.core.base.displayMetrics
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.formatString
import com.dorderio.core.base.pixelSize
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.ItemListAdapter
import com.dorderio.core.util.argTypeIndex
import com.dorderio.core.util.argsOf
import com.dorderio.core.util.copyToClipboard
import com.dorderio.core.view.ItemPopupMenu
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class Colors : ItemListAdapter<Int>() {
    override val screen = Screen.COLORS

    /**
     * Read from argShowBrandKitAndAddToRecent in onCreate; in this code it only decides whether a
     * returned color is added to the recent colors.
     */
    var showBrandKitAndAddToRecent = true
    var type = ColorsType.RECENT
    var brandKitContext = BrandKitContext.defaultContext
    var palette: BrandKitPalette? = null
    /**
     * Set from type in onCreate; when true the menu shows the remove entry and stays available
     * even when no color can be added.
     */
    var isRecent = true
    /**
     * A null lookup is not kept, because getOrPut treats a null value as missing and looks it up
     * again on the next call.
     */
    val viewCache = mutableMapOf<Int, View?>()

    override val spanCount: Int
        get() {
            // The 24dp subtracted here matches the 12dp left and right padding set in
            // onViewCreated.
            val w = displayMetrics.widthPixels - 24f.dpToPx().toInt() // 12 + 12 edge margins
            val d = pixelSize(R.dimen.color_circle_diameter)
            val cm2 = 2 * pixelSize(R.dimen.color_circle_margin)

            // Integer division drops the leftover width, e.g. w = 1008, d = 120 and cm2 = 24 give
            // 1008 / 144 = 7 columns.
            return w / (d + cm2)
        }

    override val itemSpacing: Int
        get() = 2f.dpToPx().toInt()

    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)

        // Types with no matching colorPicker list skip the set call.
        when (type) {
            ColorsType.RECENT -> colorPicker.colorList.recent
            ColorsType.DESIGN, ColorsType.EXTRACTED -> colorPicker.colorList.inDesign
            ColorsType.DEFAULT -> colorPicker.colorList.more
            else -> null
        }?.set(recyclerView)

        recyclerView.setPadding(12f.dpToPx().toInt(), 8f.dpToPx().toInt(), 12f.dpToPx().toInt(), 8f.dpToPx().toInt())
    }

    override fun onItemClick(position: Int, v: View) {
        showColorMenu(v, position, true)
    }

    override fun onItemLongClick(position: Int, v: View) {
        showColorMenu(v, position, false)
    }

    override val isMultiSelectable: Boolean
        get() = false

    override val layoutId = R.layout.fragment_static_list

    /**
     * An explicit argColors list wins; otherwise RECENT shows the recent colors and every other
     * type shows the default colors.
     */
    override val fixedItems: List<Int>
        get() =
            argsOf.getIntegerArrayList("argColors")
                ?: if (type == ColorsType.RECENT) recentColors() else ColorsType.defaultColors

    override fun onLoadFinished() {
    }

    override fun findViewByIdCached(id: Int): View? = viewCache.getOrPut(id) { view?.findViewById(id) }

    override fun getItemLayout(position: Int): Int = R.layout.item_color

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showBrandKitAndAddToRecent = argsOf.getBoolean("argShowBrandKitAndAddToRecent", showBrandKitAndAddToRecent)
        // An index outside ColorsType.values() throws here.
        type = ColorsType.values()[argTypeIndex]
        if (argsOf.containsKey("argBrandKitContext"))
            brandKitContext = BrandKitContext.values()[argsOf.getInt("argBrandKitContext")]
        palette = argsOf.getString("argPalette")?.let { BrandKitPalette(JSONObject(it)) }
        // Runs after type is set, since it depends on it.
        isRecent = type == ColorsType.RECENT
    }

    fun onEventMainThread(event: Event) {
        when (event.action) {
            "cmdBrandKitPaletteUpdated" -> {
                // Acts only when this fragment was opened with a palette and the event's palette
                // has the same id. The argument is rewritten so it always matches the current
                // palette.
                if (arguments?.containsKey("argPalette") == true) {
                    (event.data as? BrandKitPalette)?.let {
                        if (palette?.id == it.id) {
                            palette =
                                if (event.removePalette == true) {
                                    arguments?.remove("argPalette")

                                    null
                                } else {
                                    arguments?.putString("argPalette", it.toJson().toString())

                                    it
                                }
                        }
                    }
                }
            }
        }
    }

    override fun createViewHolder(viewType: Int, v: View): RecyclerViewHolder<Int> =
        ColorViewHolder(v)

    /**
     * With no palette the size falls back to 9, so the check fails. A palette takes colors here
     * only while it has fewer than 6, e.g. 5 passes and 6 fails. Brand kit contexts also need the
     * assets_manage permission.
     */
    fun canAddColor() = (palette?.colors?.size ?: 9) < 6 && (!brandKitContext.isBrandKit() || hasPermission("assets_manage"))

    fun showColorMenu(v: View, position: Int, isClick: Boolean) {
        val c = items[position]

        // Without isClick, picking or selecting returns the color to the caller and adds it to the recent colors if allowed
        if (isClick || (!brandKitContext.isPicking && !brandKitContext.isSelecting)) {
            // A non-recent list that cannot take a new color would offer only copy, so the hex is
            // copied straight away.
            if (!canAddColor() && !isRecent) {
                activity?.copyToClipboard(colorToHex(c))
            } else {
                val hex = colorToHex(c)

                val ctxt = activity ?: return
                ItemPopupMenu(ctxt, v).apply {
                    setItemTitles(R.id.delete to R.string.remove)

                    buttonIds = intArrayOf(R.id.copy, R.id.add_to_brand_kit, R.id.delete)

                    inflate(R.menu.color)

                    menu.findItem(R.id.copy).also {
                        colorPicker.button.copy.set(it)

                        it.title = hex
                    }

                    if (canAddColor()) {
                        menu.findItem(R.id.add_to_brand_kit).also {
                            colorPicker.button.addToBrandKit.set(it)

                            // palette is non-null here because canAddColor returns true only when
                            // a palette exists. The title uses the name, falling back to the id.
                            it.title = formatString(R.string.add_to_s, palette!!.name ?: palette!!.id)
                        }
                    } else
                        menu.removeItem(R.id.add_to_brand_kit)

                    if (isRecent)
                        colorPicker.button.remove.set(menu.findItem(R.id.delete))
                    else
                        menu.removeItem(R.id.delete)

                    setOnMenuItemClickListener { menuItem ->
                        when (menuItem.itemId) {
                            R.id.copy -> activity?.copyToClipboard(hex)
                            // The palette takes the color once the back-end has it; the event then
                            // updates this and any other screen showing the palette.
                            R.id.add_to_brand_kit -> palette?.let { p ->
                                val color = BrandKitPaletteColor(JSONObject().put("color_code", hex))
                                // The PATCH body carries the whole list, the existing colors plus
                                // the new one. p.colors changes locally only after a non-null
                                // result.
                                val colors = JSONArray().apply { (p.colors + color).forEach { put(it.toJSONObject()) } }
                                lifecycleScope.launch {
                                    val o = BrandKitRepository.request<JSONObject>("${BrandKitAssetType.PALETTE.url(brandKitContext.isCompany)}/${p.id}",
                                        jsonRequestBody(JSONObject().put("colors", colors)), brandKitContext.baseUrl, MethodType.PATCH)
                                    if (o.result != null) {
                                        p.colors.add(color)
                                        Event("cmdBrandKitPaletteUpdated", data = p).send()
                                    } else activity?.toastError()
                                }
                            }
                            // Removes every item equal to this color value, not just the one at
                            // position.
                            R.id.delete -> items.removeAll { it == c }
                        }

                        true
                    }

                    show()
                }
            }
        } else {
            // Reached only on a long click while picking or selecting. The color goes back as the
            // "item" extra with RESULT_OK.
            if (showBrandKitAndAddToRecent)
                addRecentColor(c)

            activity?.run {
                setResult(Activity.RESULT_OK, Intent().putExtra("item", c))
                finish()
            }
        }
    }

    inner class ColorViewHolder(v: View) : ItemViewHolder(v) {
        val circle: CardView = v.findViewById(R.id.cvCircle)

        override fun bind(position: Int, item: Int) {
            // The item is the color int itself, drawn as the card background.
            circle.setCardBackgroundColor(item)
        }
    }
}
