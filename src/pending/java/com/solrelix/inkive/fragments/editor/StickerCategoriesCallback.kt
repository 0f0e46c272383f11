/*
 * Appends the "name" of each category in the array to the sticker picker's categories. If the list
 * then has any entries, the filter-by-category label goes first and the filter is updated. A null
 * array shows a generic error instead.
 */
package com.solrelix.inkive.fragments.editor

import com.solrelix.dorderio.R
import com.solrelix.inkive.helpers.stringsOf
import com.solrelix.inkive.utilities.showGenericError

import org.json.JSONArray

internal class StickerCategoriesCallback(
    private val fragment: StickerPickerFragment
) : (JSONArray?) -> Unit {
    override fun invoke(categoryArray: JSONArray?) {
        if (categoryArray != null) {
            fragment.categories += categoryArray.stringsOf("name")

            if (fragment.categories.size > 0) {
                fragment.categories.add(0, fragment.getString(R.string.filter_by_category))
                fragment.updateCategoryFilter()
            }
        } else {
            showGenericError(fragment.context)
        }
    }

}
