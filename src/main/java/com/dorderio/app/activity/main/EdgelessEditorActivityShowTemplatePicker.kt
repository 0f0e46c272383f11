/*
 * Opens the editor's template picker: chooses a layout format, clears the fragment back stack, and
 * shows a template screen whose arguments carry the editor flow type and the format as JSON.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.Screen
import com.dorderio.app.fragments.template.PickTemplateFlow
import com.dorderio.app.model.LayoutFormats
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.on
import com.dorderio.app.utilities.recommendedFormatForResize
import com.dorderio.core.base.clearBackStack
import com.dorderio.core.util.Logger
import androidx.core.os.bundleOf
import com.dorderio.core.util.toJson
import org.json.JSONObject

class EdgelessEditorActivityShowTemplatePicker(
  private val activity: DesignEditorActivity,
  private val formatInfo: JSONObject?,
  private val size: Size
) : Function0<Unit> {
  override operator fun invoke() {
    showTemplatePicker()
  }

  fun showTemplatePicker() {
    val available = LayoutFormats.formats()
    // Uses the format whose numericId matches formatInfo's id; with no id, or no match, it falls
    // back to the first recommended format for size.
    val layoutFormat =
      if (formatInfo != null && formatInfo.has("id")) {
        // The id is read as a string and parsed, so a non-numeric value throws
        // NumberFormatException.
        val id = Integer.parseInt(formatInfo.getString("id"))
        available.firstOrNull { it.numericId == id.toLong() } ?: recommendedFormatForResize(size, available).first()
      } else
        recommendedFormatForResize(size, available).first()

    Logger.e("loading template picker fragment for layoutFormat.id: ${layoutFormat.id}")

    activity.prepareForTemplatePicker()
    clearBackStack(activity.supportFragmentManager, true)

    // The grid screen is chosen when the imported on flag is true.
    val fragment =
      if (on) Screen.GRID_TEMPLATES.create()
      else Screen.TEMPLATES.create()
    fragment.arguments = bundleOf(
      "argPickTemplateFlowType" to PickTemplateFlow.EDITOR,
      "argLayoutFormat" to layoutFormat.toJson()
    )
    activity.showFragment(fragment)
  }
}
