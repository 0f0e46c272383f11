package com.dorderio.app.fragments.editor

import com.dorderio.app.ApiUrls
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import com.dorderio.app.network.FirestarterK
import androidx.lifecycle.lifecycleScope
import org.json.JSONArray
import org.json.JSONObject
import java.util.Collections

/** The online shapes, by shape category, to add to a design as shape elements. */
class ShapePicker : OnlineElementPicker() {

    override val screen: Screen = Screen.SHAPE_PICKER

    override val elementType: ElementType
        get() = ElementType.shape

    override val categoryCache: MutableList<String>
        get() = categories

    /** The editor whose page's shape factory told its categories and shapes, when it has. */
    private val editor get() = (activity as? DesignEditorActivity)?.takeIf { it.shapes != null }

    override fun fetchCategories() {
        editor?.let {
            categories.clear()
            categories.addAll(it.shapeCategories)
            refreshAdapter()
            return
        }
        FirestarterK(lifecycleScope, "api/search/category?type=${ElementType.shape.name}", ApiUrls.searchHost) { response ->
            onCategoriesFetched(response)
        }
    }

    /** The page's own shapes, where its shape factory told them; else those of the search server. */
    override fun fetchItems(refresh: Boolean) {
        val shapes = editor?.shapes ?: return super.fetchItems(refresh)
        if (categories.isEmpty()) fetchCategories()
        setItems(parseElements(shapes, null, false))
    }

    override fun parseElements(jaData: JSONArray, joResult: JSONObject?, isDataWrapped: Boolean): List<EditorElement> =
        super.parseElements(jaData, joResult, isDataWrapped).onEach { it.type = ElementType.shape }

    companion object {
        /** The categories fetched for this picker, kept while the app runs. */
        private val categories: MutableList<String> = Collections.synchronizedList(ArrayList())
    }
}
