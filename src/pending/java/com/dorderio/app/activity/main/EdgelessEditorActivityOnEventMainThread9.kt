package com.dorderio.app.activity.main

import org.jetbrains.anko.AnkoAsyncContext

class EdgelessEditorActivityOnEventMainThread9(
  private val activity: DesignEditorActivity
) : Function1<AnkoAsyncContext<DesignEditorActivity>, Unit> {
  override operator fun invoke(receiver: AnkoAsyncContext<DesignEditorActivity>) {
    // Passes a fresh ArrayList copy of canUndo, so loadLayers gets its own list.
    activity.loadLayers(
      ArrayList(activity.canUndo),
      EdgelessEditorActivityOnEventMainThread9Lambda1(this)
    )
  }
}
