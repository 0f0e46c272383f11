/*
 * Extension checks that decide whether activity menu entries are offered, each combining
 * configuration flags with license, device or print-service checks.
 */
package com.pspdfkit.internal.utilities

import android.content.Context
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.configuration.sharing.ShareFeatures
import com.pspdfkit.document.printing.DocumentPrintManager
import com.pspdfkit.ui.PdfReaderView
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

internal fun PdfActivityConfiguration.isSignatureToolEnabled(features: EditingFeatures): Boolean {
    // Needs the signature tool usable under the license and configuration, plus either signatures
    // licensed without annotation editing or the button forced into the main toolbar.
    return features.canUseAnnotationTool(configuration, AnnotationTool.SIGNATURE) && (features.isSignatureOnlyAvailable || isSignatureButtonPositionForcedInMainToolbar)
}

internal fun PdfActivityConfiguration.isSidebarEnabled(): Boolean {
    return isOutlineEnabled || isAnnotationListEnabled || isBookmarkListEnabled
}

internal fun PdfActivityConfiguration.isShareOrPrintEnabled(): Boolean {
    val isShareEnabled = configuration.enabledShareFeatures.contains(ShareFeatures.DOCUMENT_SHARING)
    // Either document sharing among the enabled share features or available printing is enough.
    return isShareEnabled || DocumentPrintManager.get().isPrintingAvailable(this)
}

internal fun PdfActivityConfiguration.isReaderViewAvailable(context: Context): Boolean {
    // Device support is checked only when reader view is enabled.
    return isReaderViewEnabled && PdfReaderView.doesDeviceSupportReaderView(context)
}

internal fun PdfActivityConfiguration.isSeparateDocumentInfoViewEnabled(): Boolean {
    return isDocumentInfoViewEnabled && isDocumentInfoViewSeparated
}
