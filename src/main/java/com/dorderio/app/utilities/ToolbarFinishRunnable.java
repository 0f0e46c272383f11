/*
 * A deferred action that finishes the held ToolbarActivity when invoked and returns Unit, so it
 * can be handed to code that expects a Kotlin Function0.
 */
package com.dorderio.app.utilities;

import com.dorderio.core.activity.ToolbarActivity;

import kotlin.Unit;

public final class ToolbarFinishRunnable implements kotlin.jvm.functions.Function0 {
  public final ToolbarActivity activity;

  @Override
  public final Object invoke() {
    activity.finish();
    return Unit.INSTANCE;
  }

  public ToolbarFinishRunnable(ToolbarActivity activity) {
    this.activity = activity;
  }
}
