package com.pspdfkit.internal.documentinfo

import android.content.Context
import androidx.compose.runtime.Composable
import com.pspdfkit.R
import com.pspdfkit.compose.theme.UiTheme
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoGroup
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoGroup.DocumentInfoGroupType
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoItem
import com.pspdfkit.internal.ui.documentinfo.PageBindingInfoItem
import com.pspdfkit.internal.utilities.ContextStrings

/**
 * Editing mode disables every item, whatever the item's own enabled flag.
 */
fun DocumentInfoItem.isItemEnabled(state: DocumentInfoState): Boolean {
    val isEnabled = isEnabled
    return if (state.inEditingMode) {
        false
    } else {
        isEnabled
    }
}

/**
 * Updates the icons of a [DocumentInfoGroup] according to the active Theme.
 */
@Composable
internal fun DocumentInfoGroup.updateDocumentInfoGroupWithThemeIcon() {
    val documentInfoIconScheme = UiTheme.icons.documentInfoIconScheme
    // Only SIZE and CHANGES have their own icons. CONTENT and any other type use the content icon.
    val newIcon = when (type) {
        DocumentInfoGroupType.SIZE -> documentInfoIconScheme.documentInfoSizeIcon
        DocumentInfoGroupType.CHANGES -> documentInfoIconScheme.documentInfoChangesIcon
        else -> documentInfoIconScheme.documentInfoContentIcon
    }
    this.icon = newIcon
}

/**
 * Checks if an entire DocumentInfoGroup should be displayed, considering contents of all items and whether the user is editing metadata.
 */
internal fun DocumentInfoGroup.isEmptyForDisplay(context: Context, isInEditingMode: Boolean): Boolean {
    // If we find at least one item with a value in the group, it's not empty for display.
    // The only special case is when that item is the page binding info item and it has a 'Unknown' value.
    val isGroupEmpty = items.find { item ->
        if (item is PageBindingInfoItem) {
            // The page binding item counts as filled only when its label differs from the
            // localized unknown text. An unknown binding alone therefore leaves the group empty.
            item.getLabelValue(context) != ContextStrings.getString(context, R.string.pspdf__page_binding_unknown)
        } else {
            item.getLabelValue(context).isNotEmpty()
        }
    } == null
    // If the user is in editing mode, the CONTENT group is always displayed.
    return if (isInEditingMode && type == DocumentInfoGroupType.CONTENT) {
        // The CONTENT group stays visible in editing mode even when all of its values are blank.
        false
    } else {
        isGroupEmpty
    }
}
