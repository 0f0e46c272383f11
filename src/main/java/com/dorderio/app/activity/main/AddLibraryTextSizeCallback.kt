/*
 * Adds a text element built from a brand-kit library text once the canvas size is known. The
 * element is sized to fit the canvas and centred on it. Content, font, size, position and
 * decoration go to createElement as one JSON string. Spacing and colour are held back and passed
 * to AddLibraryTextSuccessCallback, which applies them after the element exists. Errors go to
 * AddLibraryTextErrorCallback.
 */
package com.dorderio.app.activity.main

import com.solrelix.dorderio.R
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.model.LibraryText
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.aspectFitSize
import com.dorderio.app.utilities.fontWeight
import com.dorderio.app.utilities.isItalic
import com.dorderio.core.base.ColorHelper
import com.dorderio.core.util.CoreUtils
import com.dorderio.core.util.rawValue
import org.json.JSONObject

internal class AddLibraryTextSizeCallback(private val brandKitText: LibraryText, private val activity: DesignEditorActivity) : (Size) -> Unit {
    override fun invoke(canvasSize: Size) {
        // The label is the name if it is not blank, then the text if it is not blank, then the
        // localised untitled string.
        val libraryTextName = brandKitText.run { name?.takeIf { it.isNotBlank() } ?: text?.takeIf { it.isNotBlank() } } ?: ColorHelper.string(R.string.untitled)
        // A 100 by 15 box, fitted against the canvas with factor .65, gives the element's starting
        // size.
        val size = aspectFitSize(Size(100f, 15f), canvasSize, .65f)

        CoreUtils.logMessage("aspectFitSize: $size")

        with(brandKitText.textSettings) {
            val fontSelection = fontSettings
            val joSize = JSONObject()
                .put("width", size.width)
                .put("height", size.height)
            val joPosition = JSONObject()
                .put("x", (canvasSize.width - size.width) / 2)
                .put("y", (canvasSize.height - size.height) / 2)
            val joFont = JSONObject()
                .put("size", fontSize)
                .put("family", fontSelection.family.label)
                .put("style", if (isItalic(fontSelection.style)) "italic" else null)
                .put("weight", fontWeight(fontSelection.style))
            val joSpacing = JSONObject()
                .put("word", wordSpacing)
                .put("line", lineSpacing)
                .put("paragraph", paragraphSpacing)
                .put("letter", letterSpacing)
            val joParams = JSONObject()
                .put("content", libraryTextName)
                .put("font", joFont)
                .put("size", joSize)
                .put("position", joPosition)
                .put("decoration", if (strikethrough) "line-through" else if (underline) "underline" else null)
            // Spacing and colour stay out of params because they can only be applied once the
            // element id comes back.
            val (spacing, params, color) = Triple(joSpacing, joParams, brandKitText.color)

            // If glWebView is null, nothing is created and neither callback runs.
            activity.glWebView?.createElement(
                BrandKitAssetType.TEXT.rawValue,
                params.toString(),
                AddLibraryTextErrorCallback(activity),
                AddLibraryTextSuccessCallback(spacing, color, activity))
        }
    }
}
