package com.dorderio.app.fragments.create

import com.dorderio.app.Screen
import com.dorderio.app.fragments.GridScreen
import com.dorderio.app.fragments.fetchApiList
import com.dorderio.app.fragments.showScreen
import com.dorderio.app.model.Campaign
import com.dorderio.app.utilities.companyId
import com.dorderio.core.base.gson
import org.json.JSONObject

/** The company's published template collections (campaigns); a tap opens the collection's templates in all its formats. */
class AllTemplates : GridScreen<Campaign>() {

    override val screen = Screen.ALL_TEMPLATES

    override fun fetchItems(offset: Int): List<Campaign>? =
        if (offset == 0) fetchApiList(context, "brand/companies/%s/campaigns".format(companyId()))
            ?.map { gson.fromJson(it.toString(), Campaign::class.java) }
            ?.filter { it.isPublished && !it.isHidden }
        else emptyList()

    override fun thumbOf(item: Campaign) = item.formats.firstOrNull { it.thumbnailUrl != null }?.thumbnailUrl

    override fun titleOf(item: Campaign) = item.title ?: item.key

    /** The collection's templates in all formats: the format whose id is the collection's and whose key ends with "_ALL_FORMATS". */
    override fun select(item: Campaign) {
        val allFormats = JSONObject().put("id", item.id).put("key", "${item.key}_ALL_FORMATS").put("title", item.title)
        showScreen(Screen.TEMPLATES, "argLayoutFormat" to allFormats.toString(), "argShowAll" to true)
    }
}
