/*
 * Turns a JSON array of shape entries into shape elements and appends them to the tracker's
 * current element list. It then posts ShapePickerFragmentProcessShapes1 with that list to the
 * activity's UI thread. Each entry's "size" sets a padded viewBox and the stroke width. Its "path"
 * is used both as the SVG path data and as the element's path.
 */
package com.solrelix.inkive.activity.main

import android.content.Context

import com.solrelix.inkive.fragments.editor.ShapePickerFragmentProcessShapes1
import com.solrelix.inkive.model.AgElement
import com.solrelix.inkive.model.AgElementType
import com.solrelix.inkive.singleton.ActivityTracker

import kotlin.jvm.functions.Function3

import org.jetbrains.anko.runOnUiThread
import org.json.JSONArray
import org.json.JSONObject

internal class SetUpEditorEventListeners6(private val activity: EdgelessEditorActivity) : Function3<JSONObject?, JSONArray?, String?, Unit> {
	override fun invoke(value: JSONObject?, error: JSONArray?, data: String?) {
		// The shape entries arrive in the parameter named error, and a null array stops the
		// handler before anything runs.
		error ?: return

		// Without a current element list there is nowhere to add shapes and no activity to post
		// to, so the handler returns.
		val pageElements = ActivityTracker.getCurrentElementList() ?: return
		// An empty array skips the loop, but the UI-thread step at the end still runs with the
		// unchanged list.
		if (error.length() != 0) {
			for (i in 0..error.length() - 1) {
				error.getJSONObject(i).run {
					val size = getDouble("size")
					// Each side is padded by 5% of size. For size 300, scale is 15, the viewBox is
					// "-15.0 -15.0 330.0 330.0" and the stroke width is 300 / 300 = 1.0.
					val scale = 0.05 * size
					val d = 0.0
					val x = d - scale // -size * 0.05
					val y = d - scale // -size * 0.05
					val width = size + (scale * 2.0)  // size * 1.1
					val height = size + (scale * 2.0) // size * 1.1
					val scaledSize = """$x $y $width $height"""
					val path = getString("path")
					val shapeSvg = """<svg xmlns='http://www.w3.org/2000/svg' width='100' height='100' viewBox='$scaledSize'><path fill='#fff' stroke='#000' stroke-width='${size / 300.0}' d='$path'></path></svg>"""
					// Elements are appended after any existing ones, and each element's id is its
					// entry's array index as a string.
					pageElements.elements.add(
						AgElement(i.toString()).apply {
							type = AgElementType.shape
							svg = shapeSvg
							this.path = path
						}
					)
				}
			}
		}

		(pageElements.activity as Context).runOnUiThread(ShapePickerFragmentProcessShapes1(pageElements))
	}
}
