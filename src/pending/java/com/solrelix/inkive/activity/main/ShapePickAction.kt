/*
 * Handles a picked shape by asking the activity for the canvas size and then placing the shape
 * through ShapeSizeAction.
 */
package com.solrelix.inkive.activity.main

import com.solrelix.inkive.model.AgElement

class ShapePickAction(val activity: EdgelessEditorActivity, private val withCategories: ArrayList<Any?>) : (AgElement) -> Unit {
    override fun invoke(p1: AgElement) {
        activity.getCanvasSizeAndDo(ShapeSizeAction(this, p1))
    }
}
