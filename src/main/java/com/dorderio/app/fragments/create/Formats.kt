/*
 * Lists the company's formats in a grid and opens the templates of the one tapped. It passes on
 * that format as gson JSON and forwards this screen's own "argShowAll".
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.Screen
import com.dorderio.app.fragments.GridScreen
import com.dorderio.app.fragments.fetchApiList
import com.dorderio.app.fragments.showScreen
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.utilities.companyId
import com.dorderio.core.base.gson

/** The company's design formats (sizes), each with its picture; a tap opens the templates of that format. */
class Formats : GridScreen<LayoutFormat>() {

    override val screen = Screen.FORMATS

    /**
     * The whole list comes in one request at offset 0. Later offsets give an empty list, which
     * ends paging. A null from fetchApiList is passed through as is.
     */
    override fun fetchItems(offset: Int): List<LayoutFormat>? =
        if (offset == 0) fetchApiList(context, "brand/companies/%s/formats".format(companyId()))
            ?.map { gson.fromJson(it.toString(), LayoutFormat::class.java) }
        else emptyList()

    override fun thumbOf(item: LayoutFormat) = item.thumbnailUrl

    /**
     * Falls back to the name when the title is empty.
     */
    override fun titleOf(item: LayoutFormat) = item.title.ifEmpty { item.name }

    /**
     * A missing "argShowAll" is forwarded as false.
     */
    override fun select(item: LayoutFormat) =
        showScreen(Screen.TEMPLATES, "argLayoutFormat" to gson.toJson(item), "argShowAll" to (arguments?.getBoolean("argShowAll") == true))
}
