/*
 * Shows a scrollable column with one row per font, each previewing the signature text in that
 * font's typeface. The tapped font is kept in local state so its row is highlighted, and the
 * caller is told through the callback. The list must not be empty, because the starting selection
 * is its first entry.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.pspdfkit.R
import com.pspdfkit.ui.fonts.Font

@SuppressLint("UsingMaterialAndMaterial3Libraries")
@Composable
fun FontList(
    fonts: List<Font>,
    onFontSelected: (Font) -> Unit,
    modifier: Modifier = Modifier,
    selectedColor: Int,
    @Suppress("SameParameterValue") text: String?,
) {
    val context = LocalContext.current
    // Kept as an ARGB int so it can be blended with the selected color for rows that are not
    // selected.
    val bgColor = ContextCompat.getColor(context, R.color.pspdf__electronic_signature_font_select_bg_color)

    val listState = rememberLazyListState()
    // Has no key, so the selection survives recomposition but is not reset when a different font
    // list is passed in.
    val selectedFont = remember { mutableStateOf(fonts.first()) }
    // Falls back to the default signature label when no usable text is given.
    val textState = remember(text) {
        val value = text ?: context.getString(R.string.pspdf__signature)
        val finalText = if (value.isBlank()) context.getString(R.string.pspdf__signature) else value
        androidx.compose.runtime.mutableStateOf(finalText)
    }

    LazyColumn(
        modifier = modifier
            .background(colorResource(id = R.color.pspdf__electronic_signature_font_select_bg_color))
            .padding(bottom = dimensionResource(id = R.dimen.pspdf__signatures_font_list_bottom_padding)),
        state = listState,
        content = {
            items(
                count = fonts.size,
            ) { index ->
                val font = fonts[index]
                // Whether a row is highlighted depends on the equality of Font, not on its
                // position, so two equal fonts would both show as selected.
                val previewAsFontLabel = font == selectedFont.value
                // Tapping a row sets the local selection before calling the caller's callback, so
                // the highlight moves to that row when the list recomposes.
                FontItem(
                    text = textState.value,
                    selected = previewAsFontLabel,
                    onFontSelected = {
                        selectedFont.value = font
                        onFontSelected(font)
                    },
                    fontStyle = TextStyle(
                        color = Color(
                            if (previewAsFontLabel) {
                                selectedColor
                            } else {
                                // Each channel is blended 30% toward the selected color. For
                                // example, a white background and a black selected color give
                                // about 179 per channel, a light grey.
                                ColorUtils.blendARGB(bgColor, selectedColor, 0.3f)
                            },
                        ),
                        fontFamily = font.defaultTypeface?.let { FontFamily(it) },
                    ),
                    maxSize = 30.sp,
                    minSize = 12.sp,
                )
                // Comes after every row, including the last one.
                Divider()
            }
        },
    )
}
