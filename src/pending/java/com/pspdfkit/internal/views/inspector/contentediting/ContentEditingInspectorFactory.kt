/*
 * Builds the content editing inspector's pickers for font name, font size, line spacing and text
 * color, and wires each one so a user's choice goes straight to the matching setter on the given
 * ContentEditingCallbacks. Each picker gets the current style so it can preselect a value. When
 * that value is not among the offered choices, it is passed separately as a default instead. Color
 * choices and the system font manager are read once at construction, while font sizes come from
 * the callbacks on every call.
 */
package com.pspdfkit.internal.views.inspector.contentediting

import android.content.Context
import android.graphics.Typeface
import android.view.View
import androidx.annotation.ColorInt
import com.pspdfkit.contentediting.ContentEditingFillColorConfiguration
import com.pspdfkit.internal.PdfFeatureRegistry
import com.pspdfkit.internal.contentediting.models.ContentStyleInfo
import com.pspdfkit.internal.contentediting.models.FontFamily
import com.pspdfkit.internal.fonts.FontRegistry
import com.pspdfkit.internal.ui.fonts.FontManager
import com.pspdfkit.internal.utilities.MathUtils
import com.pspdfkit.internal.views.contentediting.ContentEditingCallbacks
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.PropertyInspectorView
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorDetailView
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorView
import com.pspdfkit.ui.inspector.views.ContentEditingFontNamesPickerView
import com.pspdfkit.ui.inspector.views.ContentEditingFontSizesPickerView
import com.pspdfkit.ui.inspector.views.ContentEditingLineSpacingPickerView
import com.pspdfkit.ui.inspector.views.CustomColorPickerInspectorDetailView
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView
import com.pspdfkit.ui.special_mode.controller.ContentEditingController

/**
 * Helper for creating content editing inspectors.
 */
internal class ContentEditingInspectorFactory(private val controller: ContentEditingController) {
    /**
     * Fragment.requireContext throws when the fragment is not attached, so this factory can only
     * be created while the controller's fragment is attached.
     */
    private val context: Context = controller.fragment.requireContext()
    private val fillColorConfiguration: ContentEditingFillColorConfiguration = controller.fragment.contentEditingConfiguration
    private val fontManager: FontManager = PdfFeatureRegistry.getSystemFontManager()

    fun createFontNamesPicker(fonts: List<FontFamily>,
                              currentFormatter: ContentEditingCallbacks,
                              preselectStyle: ContentStyleInfo?): View {
        // The lambda becomes the FontPickerListener, so picking an entry calls setFaceName with
        // that Font's name, which is the family name built in buildFontNamesPicker.
        return buildFontNamesPicker(fonts, { font ->
            applyFontName(currentFormatter, font)
        }, preselectStyle)
    }

    private fun applyFontName(currentFormatter: ContentEditingCallbacks,
                              font: Font) {
        currentFormatter.setFaceName(font.name)
    }

    fun createFontSizePicker(currentFormatter: ContentEditingCallbacks,
                             preselectStyle: ContentStyleInfo?): View {
        val fontSizes = currentFormatter.availableFontSizes
        // The style stores the size as text and it is matched against each Int's toString, so "12"
        // selects 12 but "12.5" or "012" match nothing.
        var preselectedFontSize = preselectStyle?.fontSize?.let { fontSizeStr ->
            fontSizes.find { fontSize -> fontSize.toString() == fontSizeStr }
        }
        // The unmatched raw size is still handed over as a default, so "12.5" gives preselected
        // null and default "12.5". A null style gives null for both.
        val defaultFontSize = if (preselectedFontSize == null) preselectStyle?.fontSize else null
        return ContentEditingFontSizesPickerView(context, fontSizes, preselectedFontSize, defaultFontSize) { fontSize ->
            applyFontSize(currentFormatter, fontSize)
        }
    }

    private fun applyFontSize(currentFormatter: ContentEditingCallbacks,
                              fontSize: Int) {
        currentFormatter.setFontSize(fontSize)
    }

    fun createLineSpacingPicker(currentFormatter: ContentEditingCallbacks,
                                preselectLineSpacing: Float?): View {
        // These are the only line spacings offered. Any other current value can only show up as
        // the default.
        val lineSpacings: List<Float> = listOf(1f, 1.15f, 1.5f, 2f)
        // The match uses a float tolerance comparison rather than ==, so a stored 1.1500001 still
        // selects 1.15.
        var preselectedLineSpacing = preselectLineSpacing?.let { lineSpacing ->
            lineSpacings.find { availableLineSpacing -> MathUtils.areFloatsEqual(availableLineSpacing, lineSpacing) }
        }
        // A current spacing of 1.3 matches nothing, so it becomes the default and no list entry is
        // selected.
        val defaultLineSpacing = if (preselectedLineSpacing == null) preselectLineSpacing else null
        return ContentEditingLineSpacingPickerView(context, lineSpacings, preselectedLineSpacing, defaultLineSpacing) { lineSpacing ->
            applyLineSpacing(currentFormatter, lineSpacing)
        }
    }

    private fun applyLineSpacing(currentFormatter: ContentEditingCallbacks,
                                 lineSpacing: Float) {
        currentFormatter.setLineSpacing(lineSpacing)
    }

    fun createColorPicker(currentFormatter: ContentEditingCallbacks,
                          preselectStyle: ContentStyleInfo?): View {
        val customColorPickerEnabled = fillColorConfiguration.customColorPickerEnabled()
        val availableColors = fillColorConfiguration.availableFillColors
        // A style without a fill color falls back to the configured default color, so the picker
        // always starts with a concrete color.
        val currentColor = preselectStyle?.fillColor ?: fillColorConfiguration.defaultFillColor
        val fontColorDetailView = createColorDetailView(customColorPickerEnabled, availableColors, currentColor)
        fontColorDetailView.setOnColorPickedListener { _: PropertyInspectorView, color: Int ->
            applyFontColor(currentFormatter, color)
        }
        return fontColorDetailView.view
    }

    private fun applyFontColor(currentFormatter: ContentEditingCallbacks,
                               color: Int) {
        currentFormatter.setFontColor(color)
    }

    private fun createColorDetailView(customColorPickerEnabled: Boolean,
                                      colors: List<Int>,
                                      @ColorInt initialColor: Int): ColorPickerInspectorView.ColorPickerDetailView {
        // The custom detail view is used only when the configuration enables the custom color
        // picker. Otherwise the fixed palette view is built with its last flag set to false.
        return if (customColorPickerEnabled) {
            CustomColorPickerInspectorDetailView(context, colors, initialColor)
        } else {
            ColorPickerInspectorDetailView(context, colors, initialColor, false)
        }
    }

    private fun buildFontNamesPicker(fonts: List<FontFamily>,
                                     listener: FontPickerInspectorView.FontPickerListener,
                                     preselectStyle: ContentStyleInfo?): View {
        // Families whose names the font manager excludes are dropped before anything is resolved,
        // so they never reach the picker.
        var allowedFontExceptions = fonts.filter { font -> !FontManager.isExcluded(font.name) }
        var systemFonts = ArrayList<Font>(allowedFontExceptions.count())
        // Each family keeps its own name but takes the default typeface of the first face the
        // system font manager can resolve. If none resolves, it uses the registry fallback for the
        // family name, and then Typeface.DEFAULT, so every remaining family yields exactly one
        // Font.
        systemFonts.addAll(allowedFontExceptions.map { fontFamily ->
            fontFamily.faces.firstNotNullOfOrNull { fontFace ->
                val systemFont: Font? = fontManager.findFont(fontFace.name)
                systemFont?.defaultTypeface?.let { typeface ->
                    Font(fontFamily.name, typeface)
                }
            } ?: FontRegistry.findFallbackFont(fontFamily.name) ?: Font(fontFamily.name, Typeface.DEFAULT)
        })
        var preselectedInspectorFont = preselectStyle?.let {
            // When the style reports its font name as unset, a Font built from the name the style
            // resolves in this context is put at the front of the list and selected, so it is
            // offered even though it is not a system font.
            if (it.isFontNameUnset()) {
                val preselectFont = Font(it.getFontName(context))
                systemFonts = ArrayList<Font>(systemFonts.count() + 1).apply {
                    add(preselectFont)
                    addAll(systemFonts)
                }
                preselectFont
            } else {
                // A name that matches no entry selects the first font. An empty list, or a null
                // style, leaves the selection null.
                systemFonts.find { systemFont -> systemFont.name == it.getFontName(context) } ?: systemFonts.firstOrNull()
            }
        } ?: systemFonts.firstOrNull()
        return ContentEditingFontNamesPickerView(context, systemFonts, preselectedInspectorFont, listener)
    }
}
