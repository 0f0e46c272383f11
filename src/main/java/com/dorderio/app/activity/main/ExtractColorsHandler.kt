/*
 * Collects the distinct colours used by the editor's layers and sends them as a cmdShowColors
 * command. The JSON string is parsed into elements and prepared into layers through a callback,
 * and the colour scan runs on the UI thread.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.CanvasElement
import com.dorderio.app.model.CommandEvent
import com.dorderio.core.base.ColorUtils
import org.json.JSONArray

class ExtractColorsHandler(private val activity: DesignEditorActivity) : (Any?) -> Unit {
    override fun invoke(param: Any?) {
        val xml = param as String
        DesignEditorActivity.prepareLayers(activity, DesignEditorActivity.parseElements(activity, JSONArray(xml))) { layers ->
            activity.runOnUiThread {
                val colorHexes = ArrayList<Int>()

                fun addColor(hex: String) {
                    // Unparseable hex values and colour 0 are dropped, and repeats are skipped, so
                    // each colour appears once in order of first use.
                    ColorUtils.parseColor(hex)?.takeUnless { it == 0 }?.takeUnless { it in colorHexes }?.let { colorHexes += it }
                }

                fun CanvasElement.addColors() {
                    fillColor?.takeIf { it.isNotEmpty() }?.let { hex -> addColor(hex) }
                    // A stroke colour only counts when the stroke is visible
                    strokeColor?.takeIf { it.isNotEmpty() && strokeWidth > 0 && (strokeOpacity ?: 0f) > 0 }?.let { borderHex -> addColor(borderHex) }
                }

                // Only top-level layers and their direct children are scanned; deeper descendants
                // are not visited.
                for (element in layers) {
                    element.addColors()
                    element.children?.forEach { it.addColors() }
                }

                CommandEvent("cmdShowColors", colorHexes).send(0L)
            }
        }
    }
}
