/*
 * Decides what a picked background option does by its id. The color option opens the color picker,
 * and BackgroundColorPickAction handles the chosen color. The transparent option clears the color.
 * Any other element is used as an image background.
 */
package com.solrelix.inkive.activity.main

import com.solrelix.inkive.model.AgElement
import kotlinx.android.synthetic.main.activity_edgeless_editor.*

class BackgroundPickAction(val activity: EdgelessEditorActivity) : (AgElement) -> Unit {

    override fun invoke(p1: AgElement) {
        val button = p1

        when (button.id) {
            "id_color" -> {
                activity.showColorPicker(-1, BackgroundColorPickAction(this))
            }
            "id_transparent" -> {
                WebViewUtils.updateElement(activity.webView, "background", "{'color':'none'}")
            }
            else -> {
                // The element is sent to the web side before the background update that refers to
                // its source and id.
                activity.sendImagesToWeb(button)
                WebViewUtils.updateElement(activity.webView, "background", "{'source' : '${button.source}', 'background_id' : '${button.id}'}")
            }
        }

    }

}
