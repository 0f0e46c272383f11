/*
 * On a shape-categories event, maps each object in the array to a title with
 * ShapeCategoryTitleMapper and posts the resulting list as cmdGotShapeCategories. A null array
 * posts nothing.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event
import com.dorderio.app.utilities.mapJsonArrayTo
import kotlin.jvm.internal.Lambda
import org.json.JSONArray
import org.json.JSONObject

object ShapesCategoriesListener : Lambda<Unit>(3), (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(jo: JSONObject?, array: JSONArray?, request: String?) {
        array?.let {
            Event("cmdGotShapeCategories", array.mapJsonArrayTo(
                ArrayList(),
                ShapeCategoryTitleMapper
            )).post(0L)
        }
    }
}
