/*
 * Editor event handler that ignores all three arguments. It asks the activity for its current page
 * and passes a callback that writes that page back through setCurrentPage.
 */
package com.solrelix.inkive.activity.main

import kotlin.jvm.functions.Function3

import org.json.JSONArray
import org.json.JSONObject

internal class SetUpEditorEventListeners4(val activity: EdgelessEditorActivity) : Function3<JSONObject?, JSONArray?, String?, Unit> {
	override fun invoke(value: JSONObject?, error: JSONArray?, data: String?) {
		activity.withCurrentPage(SetUpEditorEventListeners4Lambda1(this))
	}
}
