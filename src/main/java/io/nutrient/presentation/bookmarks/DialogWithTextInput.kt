/*
 * Shows a Material alert dialog with a title, one text field prefilled with a default string, and
 * two buttons. The field's current text lives in remembered local state that each keystroke
 * updates. The positive button passes that text to the caller, while the negative button and
 * dismissal only invoke their callbacks. A preview renders it with sample strings and no-op
 * callbacks.
 */
@file:SuppressLint("UsingMaterialAndMaterial3Libraries")

package io.nutrient.presentation.bookmarks

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview

@Composable
fun DialogWithTextInput(
    title: String,
    defaultText: String,
    positiveText: String,
    negativeText: String,
    onPositiveClick: (String) -> Unit,
    onNegativeClick: () -> Unit,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // remember has no key, so the text is seeded from defaultText only on first composition; a
    // later defaultText change while the dialog stays composed does not reset it.
    var textValF by remember { mutableStateOf(defaultText) }
    AlertDialog(
        modifier = modifier,
        onDismissRequest = onDismissRequest,
        text = {
            TextField(
                value = textValF,
                colors = TextFieldDefaults.textFieldColors(
                    backgroundColor = Color.White
                ),
                onValueChange = { textValF = it })
        },
        buttons = {
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
                // The Box pushes this row to the trailing edge, with negative before positive.
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    TextButton(onClick = { onNegativeClick() }) {
                        Text(negativeText)
                    }
                    // Reads the state at click time, so "Some text" edited to "Some" yields
                    // onPositiveClick("Some").
                    TextButton(onClick = { onPositiveClick(textValF) }) {
                        Text(positiveText)
                    }
                }
            }
        },
        title = { Text(title) }
    )
}

@Preview
@Composable
fun DialogWithTextInputPreview() {
    DialogWithTextInput(title = "A title",
        defaultText = "Some text",
        positiveText = "Ok",
        negativeText = "Cancel",
        onPositiveClick = {},
        onNegativeClick = {},
        onDismissRequest = {}
    )
}
