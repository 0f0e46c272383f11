/*
 * Draws one annotation list row in Compose: a fixed-height box with the styling's background
 * color, holding a row with the annotation icon, a title and subtitle column, and a drag handle at
 * the end. The styling supplies the colors and the drag handle resource. The dimensions object
 * supplies the height, padding and text size. The entry is asked for its icon, title and subtitle
 * through the Android context, and any piece that comes back null is skipped. The drag handle is
 * loaded as a tinted drawable on each composition and shown, with an animated transition, only
 * while isVisible is true.
 */
package com.pspdfkit.internal.ui.annotations

import android.annotation.SuppressLint
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.core.graphics.drawable.toBitmap
import com.pspdfkit.internal.annotations.AnnotationListItemDimensions
import com.pspdfkit.internal.utilities.AnnotationUtils
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.internal.views.outline.annotations.AnnotationListEntry

@SuppressLint("UsingMaterialAndMaterial3Libraries")
@Composable
internal fun AnnotationListItem(
    item: AnnotationListEntry,
    isVisible: Boolean,
    styling: AnnotationListItemStyling,
    values: AnnotationListItemDimensions,
    modifier: Modifier,
) {
    // The entry's getters and the tinted drawable loader need an Android Context, which is read
    // here from the composition.
    val context = LocalContext.current
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(values.itemHeight)
            .background(Color(styling.backgroundColor)),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(values.itemPadding),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives the icon and text all the width left after the drag handle is
            // measured, so long text cannot push the handle out of the row.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon appears only when the entry has an annotation, and it is tinted with
                // the annotation's own color rather than the default text color passed to getIcon.
                item.annotation?.let { annotation ->
                    val iconColor = AnnotationUtils.getAnnotationColor(annotation)
                    // The drawable is rasterized to a bitmap on each composition; if getIcon
                    // returns null, no icon is drawn.
                    val imageBitmap: ImageBitmap? =
                        item.getIcon(context, styling.defaultTextColor)?.toBitmap()?.asImageBitmap()
                    if (imageBitmap != null) {
                        Icon(
                            imageBitmap,
                            "",
                            tint = Color(iconColor)
                        )
                    }
                }
                // The spacer is added even when no icon is drawn, so the text is always indented
                // by the item padding.
                Spacer(modifier = Modifier.width(values.itemPadding))
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The title is limited to one line; the subtitle below has no line limit.
                    item.getTitle(context)?.let {
                        androidx.compose.material.Text(
                            text = it,
                            maxLines = 1,
                            style = TextStyle(
                                color = Color(styling.defaultTextColor),
                                fontSize = values.itemTitleTextSize
                            )
                        )
                    }

                    // The subtitle uses the info text color but the same title text size taken
                    // from the dimensions.
                    item.getSubtitle(context)?.let {
                        androidx.compose.material.Text(
                            text = it,
                            style = TextStyle(
                                color = Color(styling.defaultInfoTextColor),
                                fontSize = values.itemTitleTextSize
                            )
                        )
                    }
                }
            }

            // The handle is loaded outside AnimatedVisibility, so it is loaded even while hidden;
            // if the loader returns null, nothing is shown.
            val dragHandleDrawable =
                ViewUtils.loadTintedDrawable(
                    context,
                    styling.dragHandleIcon,
                    styling.dragHandleIconColor
                )
            // Toggling isVisible animates the handle in or out instead of removing it at once.
            AnimatedVisibility(visible = isVisible) {
                val imageBitmap: ImageBitmap? =
                    dragHandleDrawable?.toBitmap()?.asImageBitmap()
                if (imageBitmap != null) {
                    Icon(
                        imageBitmap,
                        ""
                    )
                }
            }
        }
    }
}
