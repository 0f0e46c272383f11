/*
 * A zero-argument function that runs the held action through RedirectTarget.runAction and then
 * reports false to its caller.
 */
package com.dorderio.app.utilities;

public final class RedirectTargetRunnable implements kotlin.jvm.functions.Function0 {
  public final kotlin.jvm.functions.Function0 action;

  @Override
  public final Object invoke() {
      RedirectTarget.runAction(action);
      // The result is fixed at Boolean.FALSE, whatever runAction did.
      return Boolean.FALSE;
  }

  public RedirectTargetRunnable(kotlin.jvm.functions.Function0 action) {
    this.action = action;
  }
}
