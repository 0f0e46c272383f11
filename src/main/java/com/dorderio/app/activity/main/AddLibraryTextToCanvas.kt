/*
 * Builds a centred text element from a brand kit text entry and asks the editor web view to create
 * it. The creation payload carries the size, position, font and resolved content. Spacing and
 * colour are handed to AddLibraryTextToCanvasDone, which applies them once the new element's id
 * comes back. Failures go to AddLibraryTextToCanvasError.
 */
package com.dorderio.app.activity.main

import android.webkit.WebView

import com.dorderio.app.model.BrandKitText
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.AccountState
import com.dorderio.core.base.ColorUtils
import com.dorderio.core.util.Logger as CoreLogger
import com.solrelix.dorderio.R

import org.json.JSONObject

internal class AddLibraryTextToCanvas(private val activity: DesignEditorActivity, private val brandKitText: BrandKitText) : (Size) -> Unit {
    override fun invoke(canvasSize: Size) {
        val lt = brandKitText

        val content = lt.text.takeUnless { it.isNullOrBlank() } ?: lt.name

        val desiredSize = AccountState.aspectFit(Size(100f, 15f), canvasSize, 0.65f)

        CoreLogger.debug("aspectFitSize: $desiredSize")

        val textSettings = lt.textSettings
        val fontSettings = textSettings.fontSettings

        val joSize = JSONObject()
                .put("width", desiredSize.width)
                .put("height", desiredSize.height)
        val joPosition = JSONObject()
                .put("x", (canvasSize.width - desiredSize.width) / 2f)
                .put("y", (canvasSize.height - desiredSize.height) / 2f)
        val joFont = JSONObject()
                .put("size", textSettings.fontSize)
                .put("family", fontSettings.family.name)
                .put("style", if (AccountState.isItalic(fontSettings.style)) "italic" else null)
                .put("weight", AccountState.fontWeight(fontSettings.style))
        val joSpacing = JSONObject()
                .put("word", textSettings.wordSpacing)
                .put("line", textSettings.lineSpacing)
                .put("letter", textSettings.letterSpacing)
        val finalCopyLibText = JSONObject()
                .put("content", if (content.isNullOrBlank()) ColorUtils.string(R.string.untitled) else content)
                .put("font", joFont)
                .put("size", joSize)
                .put("position", joPosition)
                .put("decoration", if (textSettings.underline) "underline" else null)

        val wv = activity.findViewById<WebView>(com.solrelix.dorderio.R.id.webView)

        wv.createElement(
                "text",
                finalCopyLibText.toString(),
                AddLibraryTextToCanvasError(activity),
                AddLibraryTextToCanvasDone(activity, joSpacing, lt.color)
        )
    }
}
