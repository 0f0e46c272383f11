/*
 * Decides whether a PdfActivity menu option should be offered under this activity configuration,
 * mapping each listed option constant either to a configuration flag or to a feature-registry or
 * menu-utility check.
 */
package com.pspdfkit.internal.ui.composables

import android.content.Context
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.internal.PdfFeatureRegistry
import com.pspdfkit.internal.utilities.ActivityMenuUtils
import com.pspdfkit.ui.PdfActivity

internal fun PdfActivityConfiguration.isMenuOptionEnabled(
    menuItem: Int,
    context: Context
): Boolean {
    // The feature set is fetched once and shared by the annotation, content and signature checks.
    val editingFeatures = PdfFeatureRegistry.getFeatures()
    // Any option constant not listed here, including unknown values, yields false.
    return when (menuItem) {
        PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS -> editingFeatures.canEditAnnotations(configuration)
        PdfActivity.MENU_OPTION_EDIT_CONTENT -> editingFeatures.canEditContent(configuration)
        PdfActivity.MENU_OPTION_SIGNATURE -> ActivityMenuUtils.isSignatureToolEnabled(
            this,
            editingFeatures
        )
        PdfActivity.MENU_OPTION_OUTLINE -> ActivityMenuUtils.isSidebarEnabled(this)
        // Reader view is the only check here that needs the Context.
        PdfActivity.MENU_OPTION_READER_VIEW -> ActivityMenuUtils.isReaderViewAvailable(
            this,
            context
        )
        PdfActivity.MENU_OPTION_SEARCH -> isSearchEnabled
        PdfActivity.MENU_OPTION_SETTINGS -> isSettingsItemEnabled
        PdfActivity.MENU_OPTION_SHARE -> ActivityMenuUtils.isShareOrPrintEnabled(this)
        PdfActivity.MENU_OPTION_THUMBNAIL_GRID -> isThumbnailGridEnabled
        PdfActivity.MENU_OPTION_DOCUMENT_INFO -> ActivityMenuUtils.isDocumentInfoViewSeparated(this)
        else -> false
    }
}
