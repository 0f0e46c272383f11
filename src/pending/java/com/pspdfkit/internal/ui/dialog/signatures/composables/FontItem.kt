package com.pspdfkit.internal.ui.dialog.signatures.composables

import android.annotation.SuppressLint
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pspdfkit.R

@SuppressLint("UsingMaterialAndMaterial3Libraries")
@Composable
internal fun FontItem(
    text: String,
    selected: Boolean,
    onFontSelected: () -> Unit,
    fontStyle: TextStyle,
    maxSize: TextUnit,
    minSize: TextUnit,
) {
    val context = LocalContext.current
    // Starts at the smallest size and is grown by fitTextToWidth. remember has no key, so a later
    // change to minSize keeps the size already reached.
    val fontSize = remember { mutableStateOf(minSize) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(dimensionResource(id = R.dimen.pspdf__signatures_font_item_height))
            .padding(
                horizontal = dimensionResource(id = R.dimen.pspdf__signatures_font_item_padding),
                vertical = 0.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        RadioButton(
            selected = selected,
            onClick = onFontSelected,
            colors = RadioButtonDefaults.colors(
                selectedColor = colorResource(id = R.color.pspdf__color),
            ),
        )
        // maxLines = 1 keeps the text on one line, so its measured width follows the font size
        // instead of wrapping.
        Text(
            modifier = Modifier.padding(
                start = dimensionResource(id = R.dimen.pspdf__signatures_font_item_text_padding),
                top = 0.dp,
                end = 0.dp,
                bottom = 0.dp,
            ),
            text = text,
            maxLines = 1,
            style = fontStyle.copy(fontSize = fontSize.getFontSize()),
            onTextLayout = {
                // If the text is too long, we want to scale it down to fit the screen.
                // The simplest way to do is to just decrease the font size until it fits.
                fitTextToWidth(
                    context = context,
                    minSize = minSize,
                    maxSize = maxSize,
                    fontSize = fontSize,
                    result = it,
                )
            },
        )
    }
}

private fun MutableState<TextUnit>.setFontSize(value: TextUnit) {
    this.value = value
}

private fun MutableState<TextUnit>.getFontSize(): TextUnit {
    return this.value
}

/**
 * minSize and maxSize should be in sp, because every step produces an sp value that is compared
 * against them.
 */
private fun fitTextToWidth(
    context: Context,
    minSize: TextUnit,
    maxSize: TextUnit,
    fontSize: MutableState<TextUnit>,
    result: TextLayoutResult,
) {
    // The bound is the width the Row leaves for the Text, so the padding and radio button are
    // counted. The text width is the unwrapped single-line width at the current size.
    val screenWidth = result.layoutInput.constraints.maxWidth
    val textWidth = result.multiParagraph.intrinsics.maxIntrinsicWidth
    val currentSize = fontSize.getFontSize().value

    when {
        textWidth > screenWidth -> {
            while (textWidth * fontSize.getFontSize().value / currentSize > screenWidth && fontSize.getFontSize() > minSize) {
                fontSize.setFontSize((fontSize.getFontSize().value - 1f).sp)
            }
        }
        // Each step writes the state, which lays the Text out again and calls onTextLayout again,
        // so growth is 1sp per layout pass. From 12sp with a 20sp cap that is up to eight more
        // passes. A width that would not fit at the next size ends it.
        textWidth < screenWidth -> {
            if (fontSize.getFontSize() < maxSize && textWidth * (currentSize + 1f) / currentSize <= screenWidth) {
                fontSize.setFontSize((fontSize.getFontSize().value + 1f).sp)
            }
        }
        // no-op
    }
}
