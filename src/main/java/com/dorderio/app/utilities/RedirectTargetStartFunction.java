/*
 * Captures a context, an intent and a follow-up action so that RedirectTarget.startIntent can run
 * later. Invoking it passes all three, in that order, and returns startIntent's result unchanged.
 */
package com.dorderio.app.utilities;

import android.content.Context;
import android.content.Intent;

public final class RedirectTargetStartFunction implements kotlin.jvm.functions.Function0 {
  public final kotlin.jvm.functions.Function0 action;

  public final Context context;

  public final Intent intent;

  @Override
  public final Object invoke() {
    return RedirectTarget.startIntent(context, intent, action);
  }

  public RedirectTargetStartFunction(Context context, Intent intent, kotlin.jvm.functions.Function0 action) {
    this.context = context;
    this.intent = intent;
    this.action = action;
  }
}
