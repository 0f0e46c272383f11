/*
 * Applies a picked fill color: sends it to the web view for this element's shape, stores the hex
 * string on the element, then refreshes the toolbar cell through reloadCell.
 */
package com.dorderio.app.activity.main

import android.graphics.Color
import android.webkit.WebView
import com.solrelix.dorderio.R
import com.dorderio.app.model.CanvasElement
import com.dorderio.core.base.toHexColor

class EdgelessEditorActivityFillColorSelected(
  private val element: CanvasElement,
  private val activity: DesignEditorActivity,
  private val reloadCell: EdgelessEditorActivityRemoveParentAndNotify,
  private val elementInlined: CanvasElement
  ) : Function1<Int, Unit> {
  override operator fun invoke(color: Int) {
    val colorHex = color.toHexColor()
    // A fully transparent pick is sent to the web view as 'none', while fillColor still stores the
    // hex string.
    val computedColor =
      if (color == Color.TRANSPARENT) "none"
      else colorHex

    activity.findViewById<WebView>(R.id.webView).updateElements(
      "{\'shapes\': {" +
          "'${element.id}': {" +
          "'fill' : {" +
          "'color': '$computedColor'" +
          "}" +
          "}" +
          "}" +
          "}"
    )

    element.fillColor = colorHex
    reloadCell()
  }
}
