/*
 * Snaps measurement points to content on one page through a native snapper created for that page.
 * View points are copied, mapped into PDF space with the stored PDF-to-view matrix, snapped, then
 * mapped back. updateTransformation must run before snapping has any effect: the threshold starts
 * at zero and snapping stays off until a matrix yields a positive scaled threshold.
 */
package com.pspdfkit.internal.views.page.handler.utils

import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import com.pspdfkit.R
import com.pspdfkit.internal.jni.NativePDFSnapper
import com.pspdfkit.internal.jni.NativeSnapPointType
import com.pspdfkit.internal.jni.NativeSnapperConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.utilities.MatrixUtils
import com.pspdfkit.preferences.PSPDFKitPreferences
import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.Size
import java.util.EnumSet

internal class MeasurementSnapper(
    context: Context,
    pageIndex: Int,
    document: InternalPdfDocument,
    private var pdfToViewTransformation: Matrix,
    private val pspdfKitPreferences: PSPDFKitPreferences = PSPDFKitPreferences.get(context),
) {

  private val snapThresholdPx =
      context.resources.getDimensionPixelSize(R.dimen.pspdf__measurement_snapping_threshold)

  private var currentThreshold = 0f

  /**
   * Construction fails with IllegalStateException when the document cannot supply the page at
   * pageIndex.
   */
  private val nativeSnapper =
      NativePDFSnapper.create(
          document.nativeDocument.getPage(pageIndex)
              ?: throw IllegalStateException(
                  "Measurement snapper could not get page $pageIndex from document."))

  fun updateTransformation(pdfToViewMatrix: Matrix) {
    this.pdfToViewTransformation = pdfToViewMatrix

    // The pixel threshold is scaled by the matrix, and the native configuration is rebuilt only
    // when that value changes, using it for both width and height and enabling every snap point
    // type.
    val threshold = MatrixUtils.scaleDimension(snapThresholdPx, pdfToViewMatrix)
    if (currentThreshold != threshold) {
      currentThreshold = threshold
      nativeSnapper.setConfiguration(
          NativeSnapperConfiguration(
              Size(currentThreshold, currentThreshold),
              EnumSet.allOf(NativeSnapPointType::class.java)))
    }
  }

  fun snapViewPoint(viewPoint: PointF): PointF {
    if (!isSnappingEnabled()) return viewPoint
    // Copied because the mapping calls below change the point they receive, so the caller's point
    // stays untouched.
    val pubViewPoint = PointF(viewPoint.x, viewPoint.y)
    MatrixUtils.mapViewToPdf(pubViewPoint, pdfToViewTransformation)
    val pointInPdfSpace = snapPdfPoint(pubViewPoint)
    // The snapped PDF point, or the copy when snapping fell back, is mapped back to view space in
    // place and returned.
    MatrixUtils.mapPdfToView(pointInPdfSpace, pdfToViewTransformation)
    return pointInPdfSpace
  }

  fun snapPdfPoint(pdfPoint: PointF): PointF {
    if (!isSnappingEnabled()) return pdfPoint
    val snapResult = nativeSnapper.snap(pdfPoint)
    // On a native error the failure is logged and the unsnapped input is returned.
    if (snapResult.hasError) {
      PdfLog.w(
          "PSPDF.MeasureSnapHand",
          "Measurement tools: Couldn't snap point ${pdfPoint}: ${snapResult.error}",
      )
      return pdfPoint
    }
    // When the result carries no snap point, the input comes back unchanged.
    return snapResult.snapPoint?.point ?: pdfPoint
  }

  private fun isSnappingEnabled(): Boolean {
    // Both the preference and a positive threshold are required.
    return pspdfKitPreferences.isMeasurementSnappingEnabled && currentThreshold > 0
  }
}
