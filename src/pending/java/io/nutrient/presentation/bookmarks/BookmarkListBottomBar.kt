/*
 * Draws the bookmark list's bottom bar: a fixed-height, shadowed row with an add button at the
 * start and an edit button at the end. The caller passes in colors and icon resources through the
 * styling object, sizes through BookmarkListValues, and an enabled flag, a visible flag and a
 * click callback for each action, so the bar keeps no state of its own. A preview builds the same
 * bar from library resources.
 */
@file:SuppressLint("UsingMaterialAndMaterial3Libraries")

package io.nutrient.presentation.bookmarks

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import semantics.TestTagModifier

/**
 * These values replace the tint color's own alpha. An action that is visible but not enabled draws
 * its icon at half opacity, and an enabled one draws it fully opaque.
 */
internal const val DisabledAlpha = 0.5f
internal const val EnabledAlpha = 1f

@Composable
internal fun BookmarkListBottomBar(
    styling: BookmarkListBottomBarStyling,
    onAddBookmark: () -> Unit,
    onEditBookmark: () -> Unit,
    addEnabled: Boolean,
    addVisible: Boolean,
    editEnabled: Boolean,
    editVisible: Boolean,
    values: BookmarkListValues,
    modifier: Modifier,
) {
    // With exactly two children, SpaceBetween pushes add to the start and edit to the end. The
    // caller's modifier comes first in the chain, ahead of the background color, shadow and height
    // taken from the styling and values.
    Row(
        modifier
            .background(color = Color(styling.backgroundColor))
            .shadow(values.bottomBarElevation)
            .height(values.bottomBarHeight),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Clicks fire only when both flags are true. A visible but disabled action shows a faded,
        // inert icon, and an invisible one leaves an empty, inert slot.
        IconButton(
            onClick = onAddBookmark,
            enabled = addEnabled && addVisible,
            // The tag helper's result is applied as the button's modifier.
            modifier = Modifier.let { TestTagModifier.applyTestTag(it, "Add Bookmark Button") },
        ) {
            // Visibility hides the icon and disables the button. The IconButton still takes its
            // space.
            if (addVisible) {
                // Example: an opaque white iconColor with addEnabled false gives white at alpha
                // 0.5.
                val tint =
                    Color(styling.iconColor).copy(alpha = if (addEnabled) EnabledAlpha else DisabledAlpha)

                Icon(
                    painter = painterResource(styling.addIcon),
                    contentDescription = stringResource(R.string.pspdf__add_bookmark),
                    tint = tint,
                )
            }
        }
        IconButton(
            onClick = onEditBookmark,
            enabled = editEnabled && editVisible,
            modifier = Modifier.let { TestTagModifier.applyTestTag(it, "Edit Bookmark Button") },
        ) {
            // Same as for add: a hidden icon leaves a disabled button that still takes its
            // space.
            if (editVisible) {
                val tint =
                    Color(styling.iconColor).copy(alpha = if (editEnabled) EnabledAlpha else DisabledAlpha)

                Icon(
                    painter = painterResource(styling.editingIcon),
                    contentDescription = stringResource(R.string.pspdf__edit),
                    tint = tint,
                )
            }
        }
    }
}

/**
 * Shows both actions enabled and visible, with callbacks that do nothing. It uses a dark blue
 * background and white icons, read through ContextCompat from the current context.
 */
@Composable
@Preview
internal fun BookmarkListBottomBarPreview() {
    val context = LocalContext.current
    val styling = BookmarkListBottomBarStyling(
        backgroundColor = ContextCompat.getColor(context, R.color.pspdf__color_dark_blue),
        addIcon = R.drawable.pspdf__ic_add,
        editingIcon = R.drawable.pspdf__ic_edit,
        iconColor = ContextCompat.getColor(context, R.color.pspdf__color_white),
    )

    BookmarkListBottomBar(
        styling = styling,
        onAddBookmark = {},
        onEditBookmark = {},
        addEnabled = true,
        addVisible = true,
        editEnabled = true,
        editVisible = true,
        values = BookmarkListValues(context, LocalDensity.current),
        modifier = Modifier.fillMaxWidth(),
    )
}
