package com.solrelix.inkive.activity.main

import com.solrelix.inkive.json.JsonUtils
import org.json.JSONArray

/**
 * This function is called by the browser when the shape categories are retrieved.
 */
internal class ShapeCategoriesCallback(private val activity: EdgelessEditorActivity) {

    /**
     * Categories arrive in the second argument; each entry's name goes to the picker, and a null
     * array shows nothing.
     */
    operator fun invoke(arg1: Any?, data: Any?, arg3: Any?) {
        val arrayShapeCategories = data as JSONArray?
        if (arrayShapeCategories != null) {
            val shapes = JsonUtils.getStringList(arrayShapeCategories, "name")
            EdgelessEditorActivity.showShapePicker(activity, shapes as ArrayList<String>)
        }
    }

}
