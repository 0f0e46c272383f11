/*
 * A two-argument adapter that casts its inputs to a ToolbarActivity and a String and returns the
 * result of UtilsKt.applyToActivity for them.
 */
package com.dorderio.app.utilities;

import com.dorderio.core.activity.ToolbarActivity;

public final class UtilsApplyToActivityFunction implements kotlin.jvm.functions.Function2 {
  public UtilsApplyToActivityFunction() {}

  @Override
  public final Object invoke(Object p1, Object p2) {
    return UtilsKt.applyToActivity((ToolbarActivity) p1, (String) p2);
  }

  public UtilsApplyToActivityFunction(int i) {}
}
