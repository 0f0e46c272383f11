package com.dorderio.app.activity.main

import com.dorderio.core.util.AsyncContext as AnkoAsyncContext

class RequestLayersTask(
  private val activity: DesignEditorActivity
) : Function1<AnkoAsyncContext<DesignEditorActivity>, Unit> {
  override operator fun invoke(receiver: AnkoAsyncContext<DesignEditorActivity>) {
    // Passes a fresh ArrayList copy of the page's elements, so loadLayers gets its own list.
    activity.loadLayers(
      ArrayList(activity.elements),
      ShowLayersCallback(activity)
    )
  }
}
