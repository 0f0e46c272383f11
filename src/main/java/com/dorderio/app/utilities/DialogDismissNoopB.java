/*
 * Behaves the same as DialogDismissNoop: whatever argument arrives is ignored and Unit is
 * returned.
 */
package com.dorderio.app.utilities;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DialogDismissNoopB implements Function1 {
  public DialogDismissNoopB() {}

  @Override
  public final Object invoke(Object p1) {
    return Unit.INSTANCE;
  }

  public DialogDismissNoopB(int i) {}
}
