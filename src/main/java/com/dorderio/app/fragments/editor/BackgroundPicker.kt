/*
 * Lists online backgrounds to set as a page's background. fetchCategories asks the search host for
 * the background type's categories and passes the answer to onCategoriesFetched, which refills
 * categoryCache. That cache is the companion's synchronized list, so every instance of this picker
 * shares it and it lasts while the app runs. Each parsed element is marked as a background before
 * the list gets it.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.ApiUrls
import com.dorderio.app.Screen
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import com.dorderio.app.network.FirestarterK
import androidx.lifecycle.lifecycleScope
import org.json.JSONArray
import org.json.JSONObject
import java.util.Collections

/** The online backgrounds, by background category, to set as a page's background. */
class BackgroundPicker : OnlineElementPicker() {

    override val screen: Screen = Screen.BACKGROUND_PICKER

    override val elementType: ElementType
        get() = ElementType.background

    override val categoryCache: MutableList<String>
        get() = categories

    override fun fetchCategories() {
        FirestarterK(lifecycleScope, "api/search/category?type=${ElementType.background.name}", ApiUrls.searchHost) { response ->
            onCategoriesFetched(response)
        }
    }

    /**
     * The parent parses first. onEach sets each element's type in place and returns that same
     * list.
     */
    override fun parseElements(jaData: JSONArray, joResult: JSONObject?, isDataWrapped: Boolean): List<EditorElement> =
        super.parseElements(jaData, joResult, isDataWrapped).onEach { it.type = ElementType.background }

    companion object {
        /** The categories fetched for this picker, kept while the app runs. */
        private val categories: MutableList<String> = Collections.synchronizedList(ArrayList())
    }
}
