/*
 * Reacts to a page-saved event by checking two activity flags in order. If canRedo is set, it is
 * cleared and the design is shared. Otherwise, if canUndo is set, it is cleared and the design is
 * downloaded.
 */
package com.solrelix.inkive.activity.main

import kotlin.jvm.functions.Function3

import org.json.JSONArray
import org.json.JSONObject

internal class SetUpEditorEventListenersOnPageSaved1(private val activity: EdgelessEditorActivity) : Function3<JSONObject?, JSONArray?, String?, Unit> {
	override fun invoke(value: JSONObject?, error: JSONArray?, data: String?) {
		if (activity.canRedo) {
			activity.setCanRedo(false)
			activity.shareDesign()
		} else if (activity.canUndo) {
			activity. setCanUndo(false)
			activity.downloadDesign()
		}
	}
}
