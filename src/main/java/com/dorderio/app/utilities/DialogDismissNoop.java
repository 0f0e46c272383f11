/*
 * A one-argument function that ignores its input and returns Unit, usable where a do-nothing
 * callback is needed.
 */
package com.dorderio.app.utilities;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DialogDismissNoop implements Function1 {
  public DialogDismissNoop() {}

  @Override
  public final Object invoke(Object p1) {
    return Unit.INSTANCE;
  }

  public DialogDismissNoop(int i) {}
}
