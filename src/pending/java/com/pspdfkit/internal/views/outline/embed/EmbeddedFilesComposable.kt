/*
 * Renders a document's embedded files as a themed, scrollable list, or a centered message when
 * there are none. EmbeddedFilesComposable reads the file list and theme colours from the view
 * model, sets the default text colour for everything beneath it, and builds one EmbeddedFileItem
 * per file from its name and a labelled size produced by formatFileSize. A tap on a row hands that
 * EmbeddedFile back to the caller.
 */
@file:SuppressLint("UsingMaterialAndMaterial3Libraries")

package com.pspdfkit.internal.views.outline.embed

import android.annotation.SuppressLint
import android.content.Context
import android.text.format.Formatter
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import com.pspdfkit.R
import com.pspdfkit.document.files.EmbeddedFile

/**
 * List of embedded files using compose.
 *
 * @param state Provides the list of embedded files and the outline style.
 * @param onFileClick Callback for file selection event.
 * @param modifier Modifier to apply.
 */
@Composable
fun EmbeddedFilesComposable(
    state: EmbeddedFilesViewModel,
    onFileClick: (EmbeddedFile) -> Unit,
    modifier: Modifier,
) {
    // The context is read once here and reused for every label and size string built below.
    val context = LocalContext.current
    val files = state.embeddedFileList

    // Without a theme configuration nothing is drawn at all, not even the empty-list message.
    state.outlineThemeConfiguration?.let { theming ->
        CompositionLocalProvider(
            LocalTextStyle provides LocalTextStyle.current.copy(color = Color(theming.defaultTextColor)),
        ) {
            // Padding comes before background in the chain, so the theme colour fills only the
            // area inside the side padding.
            Box(
                modifier = modifier
                    .padding(
                        start = dimensionResource(R.dimen.pspdf__embedded_padding),
                        end = dimensionResource(R.dimen.pspdf__embedded_padding),
                    )
                    .background(Color(theming.backgroundColor)),
                contentAlignment = Alignment.TopStart,
            ) {
                // A null list and an empty list both lead to the empty-state text.
                if (!files.isNullOrEmpty()) {
                    LazyColumn {
                        // Each row spans the full width and is clickable, passing the row's own
                        // file to onFileClick.
                        items(files) { file ->
                            EmbeddedFileItem(
                                name = file.fileName,
                                size = "${context.getString(R.string.pspdf__size)}: ${formatFileSize(context, file.fileSize)}",
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable { onFileClick(file) },
                            )
                            // A divider follows every row, the last one included.
                            Divider()
                        }
                    }
                } else {
                    Text(
                        text = context.getString(R.string.pspdf__embedded_files_empty),
                        modifier = Modifier.align(Alignment.Center),
                    )
                }
            }
        }
    }
}

/**
 * Single embedded file item composable.
 *
 * @param name Name of the embedded file.
 * @param size String representation of the file size.
 * @param modifier Modifier to apply.
 */
@Composable
fun EmbeddedFileItem(name: String, size: String, modifier: Modifier) {
    Box(modifier, contentAlignment = Alignment.TopStart) {
        Column(
            Modifier
                .padding(
                    top = dimensionResource(R.dimen.pspdf__embedded_item_padding),
                    bottom = dimensionResource(R.dimen.pspdf__embedded_item_padding),
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(text = name)
            // The size line keeps the themed text colour at 40% opacity, so it reads fainter than
            // the name.
            Text(text = size, color = LocalTextStyle.current.color.copy(alpha = 0.4f))
        }
    }
}

private fun formatFileSize(context: Context, fileSize: Long): String {
    // A size of -1 shows the "unknown" string rather than a formatted size.
    return if (fileSize.toInt() == -1) {
        context.getString(R.string.pspdf__page_binding_unknown)
    } else {
        // Any other value gets the platform's short, locale-aware size text.
        Formatter.formatShortFileSize(context, fileSize)
    }
}
