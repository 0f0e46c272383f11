/*
 * Reopens the template picker only when the activity is ready and the result came from cache.
 */
package com.dorderio.app.activity.main

class EdgelessEditorActivityTemplatePickerCallback(
  private val activity: DesignEditorActivity,
  private val showTemplatePicker: EdgelessEditorActivityShowTemplatePicker
) : Function1<Boolean, Unit> {
  override operator fun invoke(fromCache: Boolean) {
    if (activity.isReady() && fromCache) {
      showTemplatePicker.showTemplatePicker()
    }
  }
}
