/*
 * Adapts a zero-argument action to a one-argument callback: the argument is dropped, the action
 * runs, and Unit is returned afterward.
 */
package com.dorderio.app.utilities;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DialogRunnableConsumer implements Function1 {
  public final kotlin.jvm.functions.Function0 action;

  @Override
  public final Object invoke(Object p1) {
      // Any value the wrapped action returns is discarded.
      action.invoke();
      return Unit.INSTANCE;
  }

  public DialogRunnableConsumer(kotlin.jvm.functions.Function0 action) {
    this.action = action;
  }
}
